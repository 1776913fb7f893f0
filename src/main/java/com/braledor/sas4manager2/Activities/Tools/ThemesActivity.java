/*
 * Lets the user choose between two app themes, marking the current one with a check image and
 * disabling its row so it cannot be picked again. A pick stores the new theme through
 * ThemeService, sets RESULT_OK and closes, so the caller can react. A stored theme that matches
 * neither style leaves both rows enabled and unchecked.
 */
package com.braledor.sas4manager2.Activities.Tools;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.ThemeService;

public class ThemesActivity extends BaseActivity {
    LinearLayout lay_base,lay_red;
    ImageView img_done_base, img_done_red;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.CHECK_FLOATING(this,true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);
        initComponents();
        checkCurrentTheme();
    }

    private void initComponents() {
        lay_base = findViewById(R.id.lay_base);
        lay_red = findViewById(R.id.lay_red);
        img_done_base = findViewById(R.id.img_done_base);
        img_done_red = findViewById(R.id.img_done_red);
        initActions();
    }

    /**
     * Matches the stored theme against the two style resources; disabling the matching row stops
     * its click listener from firing.
     */
    private void checkCurrentTheme() {
        int theme = ThemeService.GET_CURRENT_THEME(this);
        switch (theme){
            case R.style.AppTheme:
                img_done_base.setVisibility(View.VISIBLE);
                lay_base.setEnabled(false);
                break;
            case R.style.AppTheme_Red:
                img_done_red.setVisibility(View.VISIBLE);
                lay_red.setEnabled(false);
                break;
        }
    }

    private void initActions() {
        lay_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeService.CHANGE_THEME(ThemesActivity.this, R.style.AppTheme_Red);
                applyActions();
            }
        });
        lay_base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeService.CHANGE_THEME(ThemesActivity.this, R.style.AppTheme);
                applyActions();
            }
        });
    }

    /**
     * Both picks end here: the caller receives RESULT_OK and this screen closes without
     * re-applying the theme itself.
     */
    private void applyActions() {
        setResult(RESULT_OK);
        finish();
    }
}
