/*
 * Base activity that fixes the setup order for its subclasses. onCreate runs the beforeSetContent
 * hook, sets the layout from getLayoutId, finds the optional toolbar and makes its navigation
 * button finish the activity, then calls initView. Subclasses supply the layout id and initView,
 * and setTitle writes to the toolbar when one exists.
 */
package com.dratetia.support.photomaster.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.RestrictTo;

import com.dratetia.libraries.clui.NoStatusBarActivity;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.photomaster.R;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class CLPMBaseActivity extends NoStatusBarActivity implements View.OnClickListener{

    protected ClToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so a subclass can do work here that must come before the
        // content is set.
        beforeSetContent();
        int layoutRes = getLayoutId();
        // With 0 no layout is set here, so the toolbar lookup below finds a view only if the
        // subclass set content itself in beforeSetContent.
        if (layoutRes != 0) {
            setContentView(layoutRes);
        }

        // The toolbar is optional; when the layout lacks this id it stays null, and navigation
        // handling and setTitle do nothing.
        toolbar = findViewById(R.id.clpm_title_bar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Runs last, so subclasses can rely on the content view and toolbar being ready.
        initView();
    }

    protected void beforeSetContent() {
    }

    public void showKeyBoard(View view) {
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.showSoftInput(view, 0);
    }

    public void onClick(View v) {

    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    /**
     * Sends the title to the toolbar instead of the activity title; with no toolbar the title is
     * dropped.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }


    /**
     * 是否已经销毁
     *
     * @return boolean
     */
    public final boolean isActivityDead() {
        // isDestroyed exists only from API 17, so older devices check isFinishing alone.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES
                .JELLY_BEAN_MR1) {
            return isFinishing() || isDestroyed();
        } else {
            return isFinishing();
        }
    }
}
