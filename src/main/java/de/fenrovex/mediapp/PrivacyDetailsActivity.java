/*
 * Shows privacy text in which two marked passages become links. The part between %% markers opens
 * the privacy address in a viewer, and the part between $$ markers opens a chooser for mailing the
 * info address. The inflated layout is added to the base activity's content layout, and the accept
 * button sets RESULT_OK and then disables itself.
 */
package de.fenrovex.mediapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;

public class PrivacyDetailsActivity extends FenrovexActivity {

    private View privacyDetailsLayout;
    private Button accept;
    private TextView text_4;
    private TextView text_5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_details_title);

        // Inflated without a parent. It is attached to fenrovexContentLayout in initContent.
        privacyDetailsLayout = inflater.inflate(R.layout.privacy_details_layout, null);

        accept = (Button) privacyDetailsLayout.findViewById(R.id.privacy_details_layout_accept);
        text_4 = (TextView) privacyDetailsLayout.findViewById(R.id.privacy_details_layout_text_4);
        text_5 = (TextView) privacyDetailsLayout.findViewById(R.id.privacy_details_layout_text_5);

        initContent();
    }

    private void initContent() {
        CharSequence text = getString(R.string.privacy_details_text_4);
        // A LinkMovementMethod is needed for the ClickableSpan to receive taps; it is set only
        // when the view doesn't already use one.
        final MovementMethod m = text_4.getMovementMethod();
        if (m == null || !(m instanceof LinkMovementMethod)) {
            text_4.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Colour, underline and click handler all cover the range between the first two %%
        // markers, and the markers are then removed from the text.
        text = setSpanBetweenTokens(text, "%%",
                new ForegroundColorSpan(0xFF4444FF),
                new UnderlineSpan(), new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String url = getString(R.string.privacy_details_address);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });


        text_4.setText(text);
        text = getString(R.string.privacy_details_text_5);
        final MovementMethod m1 = text_5.getMovementMethod();
        if (m1 == null || !(m1 instanceof LinkMovementMethod)) {
            text_5.setMovementMethod(LinkMovementMethod.getInstance());
        }
        text = setSpanBetweenTokens(text, "$$",
                new ForegroundColorSpan(0xFF4444FF),
                new UnderlineSpan(), new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // ACTION_SEND with text/plain and EXTRA_EMAIL fills in only the recipient;
                        // the chooser lets the user pick the app.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                                new String[]{getString(R.string.privacy_details_info_email_address)});
                        startActivity(Intent.createChooser(emailIntent, getString(R.string.send)));
                    }
                });


        text_5.setText(text);

        fenrovexContentLayout.addView(privacyDetailsLayout);
        fenrovexContentLayout.setPadding(0, 15, 0, 0);

        accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                accept.setText(R.string.privacy_details_thank);
                accept.setEnabled(false);
                // setResult only records the result; the screen stays open, and the disabled
                // button can't be pressed again.
                setResult(RESULT_OK);
            }

        });
    }

    /**
     * Finds the first token and the next one after it, puts every given style on the text between,
     * then deletes both tokens, the later one first so the earlier offsets stay valid. With token
     * %% and text a%%bc%%d, start is 3 and end is 5, so the styles cover bc and the result reads
     * abcd.
     */
    public static CharSequence setSpanBetweenTokens(CharSequence text, String token, CharacterStyle... cs) {
        int tokenLen = token.length();
        int start = text.toString().indexOf(token) + tokenLen;
        int end = text.toString().indexOf(token, start);

        // With no token, indexOf gives -1, so start becomes tokenLen - 1 and the check rests on
        // end. With no second token end is -1, and the text is returned unchanged.
        if (start > -1 && end > -1) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);

            for (CharacterStyle c : cs)
                ssb.setSpan(c, start, end, 0);

            // delete the tokens after the span has been set on the text
            ssb.delete(end, end + tokenLen);
            ssb.delete(start - tokenLen, start);

            text = ssb;
        }
        return text;
    }

}
