/*
 * Shows a full-screen dialog after a ticket is redeemed, with a description and a choice to start
 * learning the unlocked topic or go back. The caller sets the description and the topic id before
 * showing it. The description is applied when the view is built, while the topic id is read only
 * when the start button is clicked and is passed to CategoryActivity along with a source value.
 */
package tv.fun.flashcards.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.fun.flashcards.R;

@SuppressLint("ValidFragment")
public class TicketConsumeResultDialog extends DialogFragment {
    
    View startLearnButton;
    View backButton;
    String desc;
    String topicId;
	
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A fully transparent window background leaves only the layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        View dlgView = inflater.inflate(R.layout.ticket_consume_result_dialog_layout, container);
        bindViews(dlgView);
        
        return dlgView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen theme without a title bar for the dialog window.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    public void setTopicId(String topicid) {
        this.topicId = topicid;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    private void bindViews(View root) {
        TextView desc2text = (TextView)root.findViewById(R.id.tv_desc2);
        
        // Without a description, the layout's default text stays.
        if(desc != null){
        	desc2text.setText(desc);
        }
        
        startLearnButton = root.findViewById(R.id.startlean);
        startLearnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("topicid", topicId);
				i.putExtra("source", 259);
				i.setClass(getActivity(),CategoryActivity.class);
		        getActivity().startActivity(i);	
		        // Dismissed right after launching, so the dialog is gone when the user comes back.
		        dismiss();
			}
		});
        backButton = root.findViewById(R.id.ll_back);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    }
    
    @Override
	public void onResume() {
		super.onResume();
	}
}
