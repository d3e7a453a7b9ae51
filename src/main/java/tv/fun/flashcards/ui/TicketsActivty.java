/*
 * Lets the user redeem a ticket code typed into a text field. Pressing OK checks that the code is
 * non-empty and made only of letters and digits, then sends it through TaskManager. On success the
 * response's first value becomes the description and its second the topic id of a
 * TicketConsumeResultDialog, and the field is cleared; on failure the returned error text is shown
 * below the field. The background surface view is handed to BackgroundManager with 1 on resume and
 * -1 on pause.
 */
package tv.fun.flashcards.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import tv.fun.flashcards.R;
import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.TaskManager;
import tv.fun.flashcards.api.request.TripleRequest;
import tv.fun.flashcards.api.response.StringPairResponse;
import tv.fun.flashcards.util.StatReporter;
import tv.fun.flashcards.widgets.BackgroundSurfaceView;

public class TicketsActivty extends BaseActivity implements View.OnClickListener ,View.OnFocusChangeListener{

    private String tag = "TicketsActivty";
    BackgroundSurfaceView surfaceView;
    EditText ticketInput;
    TextView messageText;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tickets_layout);
        context = this;
        inflateOfflineView();
        surfaceView = (BackgroundSurfaceView) findViewById(R.id.sv_background);
    }

    private void inflateOfflineView(){
        surfaceView = (BackgroundSurfaceView) findViewById(R.id.sv_background);
        ticketInput = (EditText)findViewById(R.id.tx_ticket);
        messageText = (TextView)findViewById(R.id.tx_message);
        View okButton = findViewById(R.id.btn_ok);
        okButton.setOnFocusChangeListener(this);
        okButton.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        BackgroundManager.getInstance().attachBackground(surfaceView, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BackgroundManager.getInstance().attachBackground(surfaceView, -1);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Back closes the screen when the key is released; every key is reported as unhandled.
    	if(keyCode== KeyEvent.KEYCODE_BACK){
    		this.finish();
    	}
    	return false;
    }
    
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Mirrors the OK button's focus onto its tv_use_ticket child as the selected state, and
        // hides any earlier message whenever focus changes.
        View useView = v.findViewById(R.id.tv_use_ticket);
        if (useView != null){
        	useView.setSelected(hasFocus);
        }
        messageText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok){
            Log.v(tag,"do use tickets");
            // Clears the earlier message before the new code is checked.
            messageText.setText("");
            String ticket = ticketInput.getText().toString();
            if(TextUtils.isEmpty(ticket)){
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(R.string.str_ticket_code_empty);
                return;
            }

            if(!isValidTicket(ticket)){
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(R.string.str_ticket_format_error);
                return;
            }

            StatReporter.report("25");
            // The code goes first in the request, followed by "flashcards" and null.
            TripleRequest request = new TripleRequest(ticket, "flashcards",null);
            TaskManager.getInstance().fetchStringPair(request, new Callback<StringPairResponse>() {

                @Override
                public void onSuccess(final StringPairResponse strP) {

                    Log.v(tag,"ticket code consume success:"+strP.getFirst() +" topicid:"+strP.getSecond());
                    // View updates are posted to the UI thread.
                    runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showConsumeResult(strP);	
	                        // The field is cleared only on success, so a rejected code can be
	                        // corrected in place.
	                        ticketInput.setText("");
						}
					});
                }

                @Override
                public void onFailure(int errorType, final String errorString) {
                    Log.v(tag,errorString);
                    runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							messageText.setVisibility(View.VISIBLE);
		                    messageText.setText(errorString);
						}
					});
                }
            });
        }
    }
    
    private boolean isValidTicket(String ticket){
        // matches requires the whole string to fit, so "AB12" passes while "AB-12" and "AB 12"
        // fail.
        String regex = "[a-zA-Z0-9]+";
        if(ticket.matches(regex)){
            return true;
        }

        return false;
    }

    public void showConsumeResult(StringPairResponse  strP){
        TicketConsumeResultDialog dlg = new TicketConsumeResultDialog();
        dlg.setDesc(strP.getFirst());
        dlg.setTopicId(strP.getSecond());
        // Shown through the support fragment manager under the tag "ticket_consume_result".
        dlg.show(getSupportFragmentManager(),"ticket_consume_result");
    }
}
