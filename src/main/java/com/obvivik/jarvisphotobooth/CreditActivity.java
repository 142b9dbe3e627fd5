/*
 * Credit screen that shows two HTML-formatted credit strings with tappable links, plus a back
 * button.
 */
package com.obvivik.jarvisphotobooth;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CreditActivity  extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.credit_layout);

        ImageView creditBackButton = (ImageView)findViewById(R.id.credit_back);
        creditBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishes this screen the same way the system back key does.
                onBackPressed();
            }
        });


        final TextView creditBrushTextView = (TextView)findViewById(R.id.credit_brushtextlink);

        final TextView creditImageTextView = (TextView)findViewById(R.id.credit_imagetextlink);


            // The Html.fromHtml overload that takes a mode flag only exists from API 24. Older
            // versions use the one-argument form, which parses the same way as legacy mode.
            if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
                creditBrushTextView.setText(Html.fromHtml(getString(R.string.credit_brush_Desc), Html.FROM_HTML_MODE_LEGACY));
                creditImageTextView.setText(Html.fromHtml(getString(R.string.credit_image_Desc), Html.FROM_HTML_MODE_LEGACY));
            }else {
                creditBrushTextView.setText(Html.fromHtml(getString(R.string.credit_brush_Desc)));
                creditImageTextView.setText(Html.fromHtml(getString(R.string.credit_image_Desc)));
            }


        // Without LinkMovementMethod the links parsed from the HTML would be drawn but would not
        // respond to taps.
        creditBrushTextView.setMovementMethod(LinkMovementMethod.getInstance());
        creditImageTextView.setMovementMethod(LinkMovementMethod.getInstance());


    }
}
