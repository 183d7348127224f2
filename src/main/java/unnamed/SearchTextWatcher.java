/*
 * Reacts only to text changes, serving one of two search view types chosen by kind. Kind 0 reads
 * the edit text of an AppCompat SearchView into N0 and updates child visibility and state through
 * its members. Any other kind shows or hides one child of a Material SearchView depending on
 * whether any text is present. The before and after callbacks do nothing for any kind.
 */
package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

public final class SearchTextWatcher implements TextWatcher
{
    /**
     * 0 selects the AppCompat branch; every other value casts owner to the Material SearchView.
     */
    public final int kind;
    public final ViewGroup owner;

    @Override
    public final void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
        switch (this.kind) {
            case 0: {
                final SearchView searchView = (SearchView)this.owner;
                final boolean empty = TextUtils.isEmpty(searchView.N0 = searchView.h0.getText());
                searchView.v(!empty);
                // 8 is View.GONE and 0 is View.VISIBLE; o0 stays gone unless M0 is set, F0 is
                // clear and the text is empty, and in that case m0 is hidden and o0 shown.
                int visibility = 8;
                if (searchView.M0 && !searchView.F0 && empty) {
                    searchView.m0.setVisibility(8);
                    visibility = 0;
                }
                searchView.o0.setVisibility(visibility);
                searchView.r();
                searchView.u();
                charSequence.toString();
                break;
            }
            default:
                final com.google.android.material.search.SearchView materialSearchView = (com.google.android.material.search.SearchView)this.owner;
                int visibility2;
                // One or more characters make d0 VISIBLE (0); an empty sequence makes it GONE (8).
                if (charSequence.length() > 0) {
                    visibility2 = 0;
                }
                else {
                    visibility2 = 8;
                }
                materialSearchView.d0.setVisibility(visibility2);
                break;
        }
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        switch (this.kind) {
            default: {}
        }
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
        switch (this.kind) {
            default: {}
        }
    }

    public SearchTextWatcher(final ViewGroup owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
