/*
 * Full-screen dialog that shows an agreement title and its long text body.
 */
package tv.fun.flashcards.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import tv.fun.flashcards.R;

public class PayAgreementDialog extends Dialog {

    private String mTitleText;
    private String mDetailFullInfo;

    public PayAgreementDialog(Context context,  String titleText, String fullinfo){
        super(context, R.style.MenuDialog_Fullscreen);
        mTitleText = titleText;
        mDetailFullInfo = fullinfo;
    }

    /**
     * Resolves the title resource to a string first, then uses the string constructor.
     */
    public PayAgreementDialog(Context context, int titleResId, String fullinfo){
        this(context, context.getString(titleResId), fullinfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_agreement);
        TextView title = findViewById(R.id.agreement_title);
        title.setText(mTitleText);

        TextView detail = findViewById(R.id.agreement_text);
        detail.setText(mDetailFullInfo);
        // Lets the agreement text scroll inside its TextView when it is longer than the visible
        // area.
        detail.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
