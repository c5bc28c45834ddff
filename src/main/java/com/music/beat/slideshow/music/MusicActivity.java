/*
 * Hosts the music picker: a search field above a MusicFragment found in the layout. Every edit of
 * the field is passed to the fragment's search. While the fragment reports search showing, the
 * back arrow clears the field instead of finishing, and the empty text becomes an empty search.
 * Any touch clears the field's focus, and losing focus hides the soft keyboard. A rhythm flag from
 * the launching intent is handed to the fragment, and the downloaded button opens the history
 * screen.
 */
package com.music.beat.slideshow.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.music.beat.slideshow.R;
import com.music.beat.slideshow.activity.BaseActivity;

public class MusicActivity extends BaseActivity implements TextWatcher {

    private EditText searchInput;
    /**
     * Stays null when the fragment slot holds no MusicFragment; every use checks for that.
     */
    private MusicFragment musicFragment;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Clearing focus fires the focus listener set in onCreate, which hides the keyboard; the
        // touch is still dispatched as usual.
        if (searchInput != null && searchInput.isFocused()) {
            searchInput.clearFocus();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicFragment != null && musicFragment.isSearchShowing()) {
                    if (searchInput != null) {
                        searchInput.clearFocus();
                        // Setting empty text fires afterTextChanged, so the fragment receives an
                        // empty query.
                        searchInput.setText("");
                    }
                } else {
                    finish();
                }
            }
        });

        findViewById(R.id.downloaded).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MusicActivity.this, MusicHistoryActivity.class));
            }
        });

        Fragment fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            fragment = fragmentManager.findFragmentById(R.id.fragment);
            // A fragment of any other type is ignored and leaves musicFragment null. The rhythm
            // extra defaults to false when the intent lacks it.
            if (fragment instanceof MusicFragment) {
                musicFragment = (MusicFragment) fragment;
                musicFragment.setRhythm(getIntent().getBooleanExtra("rhythm", false));
            }
        }

        searchInput = findViewById(R.id.search_input);
        // Edits made while musicFragment is null are dropped by afterTextChanged.
        searchInput.addTextChangedListener(this);
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // A failure to reach the input method service is only logged.
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Uses the decor view's window token, so the keyboard is hidden for the
                        // window and not tied to the field.
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (musicFragment == null) {
            return;
        }
        // Each change, including one to an empty string, runs a new search with the full current
        // text.
        if (s != null) {
            musicFragment.search(s.toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button: while search is showing, a back press is consumed here and
        // does not finish the activity; other keys, such as volume, go on as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (musicFragment != null && musicFragment.isSearchShowing()) {
                if (searchInput != null) {
                    searchInput.clearFocus();
                    searchInput.setText("");
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
