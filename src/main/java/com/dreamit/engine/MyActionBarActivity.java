package com.dreamit.engine;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Base activity of the engine: shows its layout through setContentView(int), which an app may
 * override, and makes the layout's toolbar the support action bar.
 */
public class MyActionBarActivity extends ActionBarActivity {
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * false lays the toolbar's siblings out below it, true lets the toolbar lie over them.
     */
    public void setActionBarOverlay(boolean overlay) {
        ViewGroup parent = (ViewGroup) mToolbar.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != mToolbar) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
                if (overlay) {
                    params.removeRule(RelativeLayout.BELOW);
                } else {
                    params.addRule(RelativeLayout.BELOW, mToolbar.getId());
                }
                child.setLayoutParams(params);
            }
        }
    }
}
