/*
 * Runs simple SQLite reads on a shared database and carries hooks for a task whose steps are
 * posted to the main thread. The untyped fields change role with the constructor: a Context with
 * any mode but 3 puts the writable database in context, and queryMap and queryList then cast
 * executor to the table name. The no-argument constructor puts a single-thread ExecutorService in
 * executor, and getHandler fills a null context with a main-looper Handler for execute and
 * publishProgress.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DbHelperBase
{ 
	public Object executor;
	public Object context;
	
	public void onStart() {}

	public Object doInBackground(Object mgr) { return null; }

	public void onResult(Object result) {}

	public void onProgress(Integer percent) {}

 
	/**
	 * Puts column 0 of each row under Id and column 1 under Value, so fields must yield at least
	 * two columns; an empty result gives an empty list.
	 */
	public ArrayList<HashMap<String, String>> queryMap(String fields, String column, String condition)
	{ 
		ArrayList<HashMap<String, String>> rows = new ArrayList<>();
		String query;

		// The pieces are joined with spaces, e.g. fields "id, name", column "code" and condition
		// "= 'A'" read id, name from the table where code = 'A'.
		query = "select " + fields + " from " + (String) executor + " where " + column + " " + condition + " ";
		
		Cursor c = ((SQLiteDatabase) context).rawQuery(query, null);
		
		if (c.moveToFirst())
		{
			do
			{
				HashMap<String, String> hashMap =  new HashMap<>();
				hashMap.put("Id", c.getString(0));
				hashMap.put("Value",c.getString(1));
				rows.add(hashMap);
			} while (c.moveToNext());
		} 
		c.close();
		return rows;
	}
	
	/** Posts the start of the task to the main thread. */
	public void execute(Object event)
	{	
		getHandler().post(new TaskRunnable(this, event, 0));
	}
	
	/**
	 * Whether the executor is missing, shut down or terminated.
	 */
	public boolean isExecutorDown()
	{
		ExecutorService service = (ExecutorService)executor;
		return service == null || service.isTerminated() || service.isShutdown();
	}

	public DbHelperBase(final Context context, int mode)
	{
		// Mode 3 only keeps the context; any other mode opens the shared database.
		switch (mode) {
			case 3:
				executor = context;
				return;
			default:
				// The helper for colix.db at version 66 is created once from the application
				// context and then shared; a database already held in context is kept.
				if (DatabaseOpenHelper.instance == null)
					DatabaseOpenHelper.instance = new DatabaseOpenHelper(context.getApplicationContext(), "colix.db", null, 66);
				SQLiteOpenHelper helper = DatabaseOpenHelper.instance;
				if (this.context == null)
					this.context = helper.getWritableDatabase();
				return;
		}
	}

	public DbHelperBase()
	{
		executor = Executors.newSingleThreadExecutor( new WorkerThreadFactory() );
	}

	public List queryList(final String query)
	{
		// query is the bare where clause; of each row only columns 2 and 3 are kept, as label and
		// detail.
		String lineSQL = "select * from " + (String) executor + " where " + query + "  ";

		Cursor c = ((SQLiteDatabase)context).rawQuery(lineSQL, null);
		
		List<LineRecord> resList= new ArrayList<LineRecord>();
		
		if(c.getCount() != 0)
		{
			c.moveToFirst();
			do{
				LineRecord line=new LineRecord();
				line.label = "";
				line.detail = "";

				if(c.getCount() !=0)
				{
					c.getLong(0);
					c.getInt(1);
					line.label = c.getString(2);
					line.detail = c.getString(3);
				}
				resList.add(line);
			} while (c.moveToNext());
		}
		c.close();
		return resList;
	}

	/**
	 * Returns the last of the first count rows whose Id equals value ignoring case, or 0 when none
	 * does; a null Id compares as empty. E.g. Ids a, B, b with value B give 2.
	 */
	public static int indexOfId(int count, String value, ArrayList rows) {
		int pos = 0;
		 for (int i=0; i<count; i++)
		 {
			 HashMap hashMap=(HashMap) rows.get(i);
			 String id = (String) hashMap.get("Id");
			 if (id==null)
				 id="";
			 if( id.equalsIgnoreCase(value))
				 pos=i;
		 }
		return pos;
	}

	public ArrayList<ArrayList<String>> queryRows(String sql) {
		ArrayList<ArrayList<String>> resList = new ArrayList<ArrayList<String>>();
		Cursor c = ((SQLiteDatabase)context).rawQuery(sql, null);
		if (c.getCount() != 0)
			if (c.moveToFirst())
				do {
					ArrayList<String> row= new ArrayList<String>(); //Column values
					
					int count = c.getColumnCount();
					for (int i =0;  i<count; i++)
						row.add(c.getString(i));
					resList.add(row);
				} while (c.moveToNext());
		c.close();
		return resList;
	}	

	/** Lazily creates the main-thread handler. */
	public Handler getHandler() {
		if (context == null) {
			synchronized (DbHelperBase.class) {
				context = new Handler(Looper.getMainLooper());
			}
		}

		return (Handler) context;
	}

	/**
	 * Pauses 10 ms on the calling thread, then posts a TaskRunnable in mode 1 with the percent,
	 * where execute uses mode 0.
	 */
	public void publishProgress(Integer percent)
	{
		try {
			Thread.sleep(10L);
		} catch (InterruptedException e) { }

		getHandler().post(new TaskRunnable(this, percent, 1));
	}

}
