/*
 * Shows the options of one question as text rows or image rows, highlights the tapped row and
 * reports its OptionBean to a listener 250 ms later. The adapter-wide layoutPosition holds the
 * last tapped row. A tap sets it, writes the option's name into the bean's answer field and
 * rebinds every row, and onBindViewHolder then paints the highlight by comparing each position
 * with it. opType 1 is a text option; any other value treats opContent as an image URL. The
 * listener must be set before the first tap.
 */
package com.quarevo.shiyan.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarevo.shiyan.R;
import com.quarevo.shiyan.entity.OptionBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TopicOptionHasAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private List<OptionBean> list;
    /**
     * -1 matches no position, so every row starts unhighlighted.
     */
    private int layoutPosition=-1;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(OptionBean option);
    }

    public TopicOptionHasAnswerAdapter(Context mContext, List<OptionBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(mContext)
                        .inflate(R.layout.card_topic_option_item, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final OptionBean optionBean = list.get(position);
        final OptionViewHolder viewHolder = (OptionViewHolder)holder;
        // A text option joins name and content with "、", e.g. A and Red display as A、Red.
        if (optionBean.getOpType() == 1) {
            viewHolder.opContent.setText(optionBean.getOpName() + "、" + optionBean.getOpContent());
            viewHolder.opImg.setVisibility(View.GONE);
            viewHolder.opContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the tap and rebinds every row for the highlight. The chosen option
                    // stores its own name as the answer and is reported once, 250 ms later on
                    // this thread's looper.
                    layoutPosition = holder.getLayoutPosition();
                    notifyDataSetChanged();
                    optionBean.setYourAnswer(optionBean.getOpName());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mOnItemClickListener.onItemClick(optionBean);
                        }
                    },250);
                }
            });
            // The highlight is decided at bind time from layoutPosition, so after the rebind a tap
            // triggers, exactly one row shows the selected shape.
            if (position == layoutPosition) {
                viewHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt_selected);
            } else  {
                viewHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt);
            }
        } else {
            // Any other opType loads opContent as an image URL and hides the text view.
            Picasso.get().load(optionBean.getOpContent()).into(viewHolder.opImg);
            viewHolder.opContent.setVisibility(View.GONE);
            viewHolder.opImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same sequence as a text tap: record the row, rebind for the highlight, store
                    // the name as the answer, report after 250 ms.
                    layoutPosition = holder.getLayoutPosition();
                    notifyDataSetChanged();
                    optionBean.setYourAnswer(optionBean.getOpName());
                    // The Handler is created on the tapping thread and posts to that thread's
                    // looper, so the listener runs after the requested rebind.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mOnItemClickListener.onItemClick(optionBean);
                        }
                    },250);
                }
            });
            if (position == layoutPosition) {
                // Image options mark selection by background color instead of a drawable shape.
                viewHolder.opImg.setBackgroundResource(R.color.colorPrimary);
            } else {
                viewHolder.opImg.setBackgroundResource(R.color.black);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (this.list != null && this.list.size() > 0) {
            return this.list.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder never moves to another row.
        return position;
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        private TextView opContent;
        private ImageView opImg;
        public OptionViewHolder(View itemView) {
            super(itemView);
            opContent = itemView.findViewById(R.id.optionContent);
            opImg = itemView.findViewById(R.id.optionImg);
        }
    }
}
