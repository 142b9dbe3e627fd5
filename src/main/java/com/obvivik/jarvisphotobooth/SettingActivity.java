/*
 * Settings screen with a link to the credits, a back button and an image drawn as a checkbox. The
 * checkbox toggles the lower-memory preference stored through AppUtils.
 */
package com.obvivik.jarvisphotobooth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvivik.jarvisphotobooth.utils.AppUtils;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        LinearLayout creditButton = (LinearLayout)findViewById(R.id.setting_creditButton);
        creditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               startActivity(new Intent(SettingActivity.this, CreditActivity.class));

            }
        });

        // Back finishes this screen and returns to the home screen that opened it.
        ImageView settingBackButton = (ImageView)findViewById(R.id.setting_back);
        settingBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });


        final ImageView isLowerMemoryCheckbox = (ImageView) findViewById(R.id.setting_uselowermemory);
        // The icon reflects the stored value each time the screen is created.
        isLowerMemoryCheckbox.setImageResource(AppUtils.isUseLowerMemory(this) ? R.drawable.checkbox_check : R.drawable.checkbox_uncheck);
        isLowerMemoryCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the negation of the stored value, then reads it back to pick the icon, so
                // the icon shows what was stored rather than a local flag.
                AppUtils.setUseLowerMemory(SettingActivity.this, !AppUtils.isUseLowerMemory(SettingActivity.this));
                isLowerMemoryCheckbox.setImageResource(AppUtils.isUseLowerMemory(SettingActivity.this) ? R.drawable.checkbox_check : R.drawable.checkbox_uncheck);
            }
        });


    }
}
