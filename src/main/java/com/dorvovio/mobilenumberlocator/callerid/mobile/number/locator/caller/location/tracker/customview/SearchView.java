/*
 * Builds its text field and close button in code and starts GONE, so nothing shows until
 * openSearch is called. Every text change goes to the listener as onQueryChanged. That includes
 * closeSearch clearing a non-empty field, so the listener sees an empty query before
 * onSearchClosed. Only one listener is kept: setting another replaces it, and with none set,
 * changes are ignored.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.SearchListener;

/**
 * A search bar (a text field and a close button) that starts hidden. openSearch shows it and
 * focuses the field, every text change goes to SearchListener.onQueryChanged, and closeSearch
 * clears and hides it and calls SearchListener.onSearchClosed.
 */
public class SearchView extends LinearLayout {

    /**
     * Created once in the constructor and never replaced.
     */
    private EditText searchText;
    private SearchListener listener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        searchText = new EditText(context);
        searchText.setSingleLine(true);
        searchText.setInputType(InputType.TYPE_CLASS_TEXT);
        // IME_ACTION_SEARCH only changes the keyboard's action key; queries reach the listener
        // through the text watcher below, not through that key.
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked on each change, because the listener may be set after the view is built.
                if (listener != null) {
                    listener.onQueryChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Width 0 with weight 1 lets the field take all the width the button leaves.
        addView(searchText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        ImageButton closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Hidden until openSearch.
        setVisibility(GONE);
    }

    public void setHintText(String hint) {
        searchText.setHint(hint);
    }

    public void setListner(SearchListener listener) {
        this.listener = listener;
    }

    public void openSearch() {
        setVisibility(VISIBLE);
        searchText.requestFocus();
        showKeyboard();
    }

    public void closeSearch() {
        // Hides the keyboard, clears the query, hides the bar, then notifies the listener, in that
        // order, so onSearchClosed runs with the field already empty.
        hideKeyboard();
        searchText.setText("");
        setVisibility(GONE);
        if (listener != null) {
            listener.onSearchClosed();
        }
    }

    public void showKeyboard() {
        searchText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is only a request; the system may choose not to show the keyboard.
            imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the field's window token, so the keyboard is hidden for that field's window.
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
    }
}
