/*
 * Renders one analysis card per OfficialTopicAnalysisBean: the question number, the correct
 * answer, the user's answer, an optional image and the explanation text. The user's answer is
 * colored gray when it equals the correct answer and red otherwise. Every position is its own view
 * type, so a holder is never moved to a different row. The adapter only displays data and installs
 * no click handling.
 */
package com.quarevo.shiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quarevo.shiyan.R;
import com.quarevo.shiyan.entity.OfficialTopicAnalysisBean;
import com.quarevo.shiyan.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TopicAnalysisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<OfficialTopicAnalysisBean> list;

    public TopicAnalysisAdapter(Context mContext, List<OfficialTopicAnalysisBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View topicView =
                LayoutInflater.from(mContext)
                        .inflate(R.layout.card_official_topic_analysis_item, parent, false);
        return new AnalysisViewHolder(topicView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final OfficialTopicAnalysisBean analysisBean = list.get(position);
        final AnalysisViewHolder viewHolder = (AnalysisViewHolder) holder;
        // Numbering is position + 1, so the first row is labeled with 1.
        viewHolder.topicSequence.setText("第 " + (position + 1) + " 题解析");
        viewHolder.correctAnswer.setText(analysisBean.getCorrectAnswer());
        viewHolder.yourAnswer.setText(analysisBean.getYourAnswer());
        // equals is called on the correct answer, so that value must be non-null; a null user
        // answer counts as a mismatch and is shown in red.
        if (analysisBean.getCorrectAnswer().equals(analysisBean.getYourAnswer())) {
            viewHolder.yourAnswer.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
        } else {
            viewHolder.yourAnswer.setTextColor(ContextCompat.getColor(mContext, R.color.red));
        }
        // The image loads only when the count is positive and the URL is not empty, e.g. an image
        // count of 0 hides the view even if a URL is present.
        if (analysisBean.getImgCnt() > 0 && !StringUtil.isEmpty(analysisBean.getImgItem())) {
            Picasso.get().load(analysisBean.getImgItem()).into(viewHolder.analysisImg);
        } else {
            // Because each holder stays with its own position, the hidden state applies only to
            // this row.
            viewHolder.analysisImg.setVisibility(View.GONE);
        }
        viewHolder.analysisBrief.setText(analysisBean.getContent());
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
        // One view type per position keeps holders from being recycled across rows.
        return position;
    }

    public class AnalysisViewHolder extends RecyclerView.ViewHolder {
        private TextView topicSequence;
        private TextView correctAnswer;
        private TextView yourAnswer;
        private ImageView analysisImg;
        private TextView analysisBrief;
        public AnalysisViewHolder(View itemView) {
            super(itemView);
            topicSequence = itemView.findViewById(R.id.topicSequence);
            correctAnswer = itemView.findViewById(R.id.correctAnswer);
            yourAnswer = itemView.findViewById(R.id.yourAnswer);
            analysisImg = itemView.findViewById(R.id.analysisImg);
            analysisBrief = itemView.findViewById(R.id.analysisBrief);
        }
    }
}
