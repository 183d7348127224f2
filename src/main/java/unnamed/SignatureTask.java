/*
 * Works in one of two modes that the constructor fixes, and relies on onStart, doInBackground and
 * onResult running in that order. In group mode it takes a 30 s wake lock, asks GetDepotEtiq for
 * the group's depot label and stores any non-NOK reply, uppercased, as remoteId; onResult then
 * gives feedback, resets the group to "0" on failure, refreshes and shows a toast. In signature
 * mode, onStart copies the form into signatureData. The background step hex-encodes the signature
 * bytes and posts every field to SendSignatureV5. onResult stores the data locally unless the
 * server confirmed, then returns it to the caller and finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.Toast;

import com.obteza.colix.Control_Group;
import com.obteza.colix.Control_Signature;
import com.obteza.colix.MyActivity;
import com.obteza.colix.utilitaire.HexBinary;
import com.obteza.sqytrace.R;

import java.util.ArrayList;

/**
 * Tâche pour envoyer les données de la signature sur le serveur, ou pour récupérer l'étiquette de dépôt d'un groupe.
 */
public final class SignatureTask extends DbHelperBase
{
	/**
	 * Acquired in onStart with a timeout (30 s for a group, 60 s for a signature), so it also
	 * expires on its own. It is released in onResult.
	 */
	public PowerManager.WakeLock _lock;
	// 0 : groupe, 1 : signature
	public final int _mode;
	/**
	 * Cast to Control_Group or Control_Signature according to _mode.
	 */
	public final MyActivity _activity;
	// Groupe : étiquette de dépôt reçue ; signature : la signature reste à enregistrer localement
	public boolean _succeeded;

	/**
	 * Signature mode starts as succeeded. Unless the server answers exactly "OK" or "NOK",
	 * onResult stores the signature locally.
	 */
	public SignatureTask(Control_Signature signature)
	{
		super();
		_mode = 1;
		_activity = signature;
		_succeeded = true;
	}

	public SignatureTask(Control_Group group)
	{
		super();
		_mode = 0;
		_activity = group;
		_succeeded = false;
	}

	@Override
	public void onStart()
	{
		if(_mode == 0)
		{
			Control_Group group = (Control_Group) _activity;
			PowerManager pm = (PowerManager) group.getSystemService(Context.POWER_SERVICE);
			if(pm != null)
			{
				_lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock Colix:");
			}
			if(_lock != null)
			{
				_lock.acquire(30000); // 30 secondes
			}
			group.disableControls();
			// The busy indicator stays until onResult replaces it.
			ColixAppState.instance.showIndicator(group.indicator);
			return;
		}
		Control_Signature activity = (Control_Signature) _activity;
		// On prend un wakelock
		PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		if(pm != null)
		{
			_lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock Colix:");
		}
		if(_lock != null)
		{
			_lock.acquire(60000); // 1 minute
		}
		activity.disableControls();
		// The form is read here, on the calling thread, before the background step uses
		// signatureData.
		activity.signatureData.name = activity.nameField.getText().toString().trim();
		activity.signatureData.comment = activity.commentField.getText().toString().trim();
		// The quantity field must hold an integer; unlike the optional fields below, it has no
		// empty-text fallback to 0.
		activity.signatureData.quantity = Integer.parseInt(activity.quantityField.getText().toString().trim());
		if(activity.emptyCaseQuantityField.getText().toString().compareTo("") != 0)
		{
			activity.signatureData.emptyQuantity = Integer.parseInt(activity.emptyCaseQuantityField.getText().toString().trim());
		}
		else
		{
			activity.signatureData.emptyQuantity = 0;
		}
		if(activity.fullCaseQuantityField.getText().toString().compareTo("") != 0)
		{
			activity.signatureData.fullQuantity = Integer.parseInt(activity.fullCaseQuantityField.getText().toString().trim());
		}
		else
		{
			activity.signatureData.fullQuantity = 0;
		}
		if(activity.moduleQuantityField.getText().toString().compareTo("") != 0)
		{
			activity.signatureData.moduleQuantity = Integer.parseInt(activity.moduleQuantityField.getText().toString().trim());
		}
		else
		{
			activity.signatureData.moduleQuantity = 0;
		}
		// Sets reserve to 1 only when the box is checked; otherwise the existing value is left as
		// it is.
		if(activity.reserveCheckBox.isChecked())
		{
			activity.signatureData.reserve = 1;
		}
	}

	@Override
	public void onProgress(Integer progress)
	{

	}

	@Override
	public Object doInBackground(Object arg)
	{
		if(_mode == 0)
		{
			Control_Group group = (Control_Group) _activity;
			try
			{
				if(ColixAppState.isReady)
				{
					ArrayList<RequestParam> params = new ArrayList<>();
					String login = ColixAppState.login;
					params.add(new RequestParam("user", login));
					String mdp = ColixAppState.password;
					params.add(new RequestParam("pwd", mdp));
					String num = group.group.colis.groupNum;
					params.add(new RequestParam("num", num));

					String answer = HttpRequestHelper.call("GetDepotEtiq", params);
					// A null reply leaves the group failed with no error message, so onResult
					// signals failure without a dialog.
					if(answer != null && answer.compareTo("") != 0)
					{
						// Any reply except NOK (ignoring case) counts as the label; it is trimmed
						// and uppercased with the group's locale.
						if(answer.compareToIgnoreCase("NOK") != 0)
						{
							group.group.remoteId = answer.trim().toUpperCase(group.group.locale);
							_succeeded = true;
						}
						else
						{
							group.group.errorMessage = group.getString(R.string.erreur_depot_group);
						}
					}
				}
			}
			catch(NullPointerException e)
			{
				// Missing group data ends as the same depot-group error as a NOK reply.
				group.group.errorMessage = group.getString(R.string.erreur_depot_group);
			}
			return null;
		}
		Control_Signature activity = (Control_Signature) _activity;
		// Without signature bytes, nothing is sent or stored and _succeeded is cleared.
		if(activity.signatureData.signatureBytes != null)
		{
			try
			{
				if(ColixAppState.isReady)
				{
					ArrayList<RequestParam> params = new ArrayList<>();
					String login = ColixAppState.login;
					params.add(new RequestParam("user", login));
					String mdp = ColixAppState.password;
					params.add(new RequestParam("pwd", mdp));
					String num = activity.signatureData.number;
					params.add(new RequestParam("num", num));
					String nom = activity.signatureData.name;
					params.add(new RequestParam("nom", nom));
					String qte = String.valueOf(activity.signatureData.quantity);
					params.add(new RequestParam("qte", qte));
					String vides = String.valueOf(activity.signatureData.emptyQuantity);
					params.add(new RequestParam("qte_vide", vides));
					String pleines = String.valueOf(activity.signatureData.fullQuantity);
					params.add(new RequestParam("qte_pleine", pleines));
					String modules = String.valueOf(activity.signatureData.moduleQuantity);
					params.add(new RequestParam("qte_module", modules));
					String reserves = String.valueOf(activity.signatureData.reserve);
					params.add(new RequestParam("reserve", reserves));
					String commentaire = activity.signatureData.comment;
					params.add(new RequestParam("com", commentaire));

					byte[] sign = activity.signatureData.signatureBytes;

					String encoded = new HexBinary().encode(sign);

					params.add(new RequestParam("signature", encoded));

					String answer = HttpRequestHelper.call("SendSignatureV5", params);
					if(answer != null)
					{
						// Only these two exact replies clear _succeeded. A null or other reply, an
						// offline state, or any exception swallowed below leaves it true.
						if(answer.equals("OK") || answer.equals("NOK"))
						{
							_succeeded = false;
						}
					}
				}
			}
			catch(Throwable t)
			{
			}
		}
		else
		{
			_succeeded = false;
		}
		return "OK";
	}

	@Override
	public void onResult(final Object value)
	{
		if(_mode == 0)
		{
			Control_Group group = (Control_Group) _activity;
			try
			{
				if(_lock != null)
				{
					_lock.release();
				}
			}
			catch(RuntimeException ignored){}
			group.enableControls();
			if(!_succeeded)
			{
				final UserFeedback feedback = new UserFeedback(group, 22);
				feedback.notifyError();
				// On failure the parcel's group is reset to "0".
				group.group.colis.setGroup("0");
				if(group.group.errorMessage.compareToIgnoreCase("") != 0)
				{
					group.showAlert(group.getString(R.string.avertissement), group.group.errorMessage, false);
					ColixAppState.instance.showErrorIndicator(group.indicator);
				}
			}
			else
			{
				final UserFeedback feedback = new UserFeedback(group, 22);
				feedback.notifySuccess();
				ColixAppState.instance.showIndicator(group.indicator);
			}
			// Cleared so the next run starts without a stale message.
			group.group.errorMessage = "";
			group.refreshIfReady();
			// The toast appears on both success and failure.
			Toast.makeText(ColixAppState.instance.appContext, group.getString(R.string.dialog_msg_colis_envoye), Toast.LENGTH_SHORT).show();
			return;
		}
		Control_Signature activity = (Control_Signature) _activity;
		if(activity.signatureData.signatureBytes != null)
		{
			// Here _succeeded means the server did not confirm, so the signature is kept in the
			// local table.
			if(_succeeded)
			{
				TableDao dao = new TableDao(ColixAppState.instance.appContext, 7);
				dao.insertSignature(activity.signatureData);
			}
			// envoi is set whether or not the signature was stored locally.
			activity.signatureData.envoi = 1;
		}
		final UserFeedback feedback = new UserFeedback(activity, 22);
		// Signature mode always gives success feedback.
		feedback.notifySuccess();
		try
		{
			if(_lock != null)
			{
				_lock.release();
			}
		}
		catch(RuntimeException ignored){}
		activity.enableControls();
		// Returns status "done", flag 501 and signatureData to the caller with RESULT_OK, then
		// closes the activity.
		Bundle bundle = new Bundle();
		bundle.putString("status", "done");
		bundle.putInt("flag", 501);
		bundle.putParcelable("signature", activity.signatureData);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
