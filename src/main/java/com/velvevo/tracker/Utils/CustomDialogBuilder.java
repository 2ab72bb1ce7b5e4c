/*
 * Builds an alert dialog from a custom inflated layout with a title, a body and two tappable text
 * rows, through chainable setters that return the builder. Tapping a row reports 1 or 2 to the
 * RowListener and then dismisses the stored dialog. Callers must therefore call setListener, and
 * pass the AlertDialog returned by show to setDialog, before any row can be tapped.
 */
package com.velvevo.tracker.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvevo.tracker.R;

public class CustomDialogBuilder extends AlertDialog.Builder implements View.OnClickListener{

    private View view;
    private TextView titleView;
    private TextView bodyView;
    private LinearLayout contentLayout;
    private TextView row1Text;
    private TextView row2Text;
    private RowListener listener;
    private AlertDialog dialog;

    /**
     * Receives the tapped row number: 1 for the first row, 2 for the second.
     */
    public interface RowListener{
        void onSelect( byte row );
    }

    public CustomDialogBuilder(Context context) {
        super(context);
        view = View.inflate(context, R.layout.qustom_dialog_layout, null);
        setView(view);

        titleView = (TextView) view.findViewById(R.id.alertTitle);
        bodyView = (TextView) view.findViewById(R.id.alert_body);
        contentLayout = (LinearLayout) view.findViewById(R.id.contentSytle1);
        row1Text = (TextView) view.findViewById(R.id.contentSytle1_1_text_row);
        row2Text = (TextView) view.findViewById(R.id.contentSytle1_2_text_row);
        // Only these two rows are wired to onClick, so every click reaching it comes from one of
        // them.
        row1Text.setOnClickListener(this);
        row2Text.setOnClickListener(this);
    }

    public CustomDialogBuilder showRows( byte contentStyle , String row1, String row2){
        // Makes the row container visible and fills both rows; the contentStyle argument does not
        // affect what is shown.
        contentLayout.setVisibility(View.VISIBLE);
        row1Text.setText(row1);
        row2Text.setText(row2);
        return this;
    }

    /**
     * Colours the title and both rows; the body keeps its own colour, which is set through
     * setBodyTextColor.
     */
    public CustomDialogBuilder setAllTextColor( int color){
        titleView.setTextColor(color);
        row1Text.setTextColor(color);
        row2Text.setTextColor(color);
        return this;
    }

    public CustomDialogBuilder setTitleText(CharSequence text){
        titleView.setText(text);
        titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        return this;
    }

    public CustomDialogBuilder setBodyText( String text){
        bodyView.setText(text);
        bodyView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        return this;
    }

    public void setDialog(AlertDialog dialog){
        this.dialog = dialog;
    }

    public void setListener(RowListener listener){
        this.listener = listener;
    }

    public CustomDialogBuilder setBodyTextColor( int color){
        bodyView.setTextColor(color);
        return this;
    }

    @Override
    public void onClick(View view) {
        // Compares view ids to turn the tapped row into the number 1 or 2 for the listener; the
        // dialog is dismissed after the callback.
        switch (view.getId()){
            case R.id.contentSytle1_1_text_row:
                listener.onSelect((byte) 1);
                break;
            case R.id.contentSytle1_2_text_row:
                listener.onSelect((byte) 2);
                break;
        }
        dialog.dismiss();
    }

    @Override
    public AlertDialog show() {
        return super.show();
    }


    /**
     * Routes the standard builder title into the custom centred title view instead of the default
     * dialog title.
     */
    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        return setTitleText(title);
    }
}
