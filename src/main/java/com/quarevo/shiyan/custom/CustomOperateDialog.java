/*
 * Bubble popup shown above its target that offers the question-operation buttons. It reports a tap
 * by passing the tapped button's label text to a single listener, so the listener tells the
 * actions apart by that text.
 */
package com.quarevo.shiyan.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.quarevo.shiyan.R;
import com.xujiaji.happybubble.BubbleDialog;

public class CustomOperateDialog extends BubbleDialog implements View.OnClickListener {
    private ViewHolder mViewHolder;
    private OnClickCustomButtonListener mListener;

    public CustomOperateDialog(Context context) {
        super(context);
        setTransParentBackground();
        setPosition(Position.TOP);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.popup_question, null);
        mViewHolder = new ViewHolder(view);
        setBubbleContentView(view);
        mViewHolder.btnNoInterest.setOnClickListener(this);
        mViewHolder.btnReport.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, taps are ignored; the cast holds because only the two Button views
        // register this class as their click handler.
        if (mListener != null) {
            mListener.onClick(((Button) view).getText().toString());
        }
    }

    public interface OnClickCustomButtonListener {
        void onClick(String text);
    }

    public void setClickListener(OnClickCustomButtonListener listener) {
        this.mListener = listener;
    }

    private static class ViewHolder {
        Button btnLetter;
        Button btnNoInterest;
        Button btnReport;

        public ViewHolder(View rootView) {
            btnNoInterest = rootView.findViewById(R.id.btnNoInterest);
            btnReport = rootView.findViewById(R.id.btnReport);
        }
    }
}
