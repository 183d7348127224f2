/*
 * Reads the item children of a size-change state list from XML into two parallel arrays,
 * mStateSets and mCurves, indexed by mCount. Each item yields a state spec and a Callback wrapping
 * an optional width change. The first item, or any item with no states, also becomes
 * mDefaultSizeChangeSpec.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;

import com.google.android.material.shape.StateListSizeChange;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public final class SizeChangeStateList {
   public int mCount;
   public Callback mDefaultSizeChangeSpec;
   public int[][] mStateSets = new int[10][];
   public Callback[] mCurves = new Callback[10];

   public final void inflate(Context context, XmlResourceParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
      // innerDepth is the depth of direct children. The loop stops at END_DOCUMENT (1), or at an
      // END_TAG (3) shallower than that, which is the closing tag of the enclosing element.
      int innerDepth = parser.getDepth() + 1;

      while(true) {
         int type = parser.next();
         if(type == 1) {
            return;
         }

         int depth = parser.getDepth();
         if(depth < innerDepth && type == 3) {
            return;
         }

         if(type == 2 && depth <= innerDepth && parser.getName().equals("item")) {
            Resources resources = context.getResources();
            TypedArray a;
            if(theme == null) {
               a = resources.obtainAttributes(attrs,StyleableRes.StateListSizeChange);
            } else {
               a = theme.obtainStyledAttributes(attrs, StyleableRes.StateListSizeChange, 0, 0);
            }

            StateSizeChange component;
            TypedValue widthChangeValue = a.peekValue(StyleableRes.StateListSizeChange_widthChange);
            if(widthChangeValue != null) {
               int valueType = widthChangeValue.type;
               // TYPE_DIMENSION (5) becomes a pixel change and TYPE_FRACTION (6) a percent change,
               // so 50% reads as 0.5. Any other type, or a missing attribute, leaves component
               // null.
               if(valueType == 5) {
                  component = new StateSizeChange(StateListSizeChange.SizeChangeType.PIXELS,TypedValue.complexToDimensionPixelSize(widthChangeValue.data, a.getResources().getDisplayMetrics()));
               } else if(valueType == 6) {
                  component = new StateSizeChange(StateListSizeChange.SizeChangeType.PERCENT,widthChangeValue.getFraction(1.0F, 1.0F));
               } else {
                  component = null;
               }
            } else {
               component = null;
            }

            a.recycle();
            int count = attrs.getAttributeCount();
            int[] stateSpec = new int[count];

            int j=0;

            // Every attribute except widthChange becomes a state: its resource id when true, the
            // negated id when false. For example, state_pressed=true with state_enabled=false
            // gives [pressed, -enabled].
            for(int i = 0; i < count; ++i) {
               int stateResId = attrs.getAttributeNameResource(i);
               if(stateResId != AttrRes.widthChange) {
                  stateSpec[j++] = attrs.getAttributeBooleanValue(i, false)?stateResId:-stateResId;
               }
            }

            stateSpec = StateSet.trimStateSet(stateSpec, j);

            Callback specValue = new Callback(29);
            specValue.target = component;
            // A later item with an empty state spec replaces the default set by the first item.
            if(this.mCount == 0 || stateSpec.length == 0) {
               this.mDefaultSizeChangeSpec = specValue;
            }

            // When full, both arrays grow by ten slots together so their indexes stay aligned.
            if(this.mCount >= this.mStateSets.length) {
               int[][] stateSets = new int[this.mCount + 10][];
               System.arraycopy(this.mStateSets, 0, stateSets, 0, this.mCount);
               this.mStateSets = stateSets;
               Callback[] values = new Callback[this.mCount + 10];
               System.arraycopy(this.mCurves, 0, values, 0, this.mCount);
               this.mCurves = values;
            }

            this.mStateSets[this.mCount] = stateSpec;
            this.mCurves[this.mCount] = specValue;
            ++this.mCount;
         }
      }
   }
}
