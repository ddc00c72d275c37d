/*
 * Lists PaperBean cards, each with a cover image and a usage-count caption, and hands the tapped
 * card's bean to a click listener. The holder wires its click handler once, in its constructor.
 * onBindViewHolder fills the views and stores the bound bean in the holder, and the handler reads
 * that bean when tapped. The listener type is the one declared in PaperListAdapter, so a single
 * listener can serve both adapters, and it must be set before the first tap.
 */
package com.quarevo.shiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarevo.shiyan.R;
import com.quarevo.shiyan.entity.PaperBean;
import com.quarevo.shiyan.util.RoundedCornersTransformation;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

public class MorePaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<PaperBean> list;
    /**
     * Invoked directly by each card's click handler with the bean bound to that card.
     */
    private PaperListAdapter.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(PaperListAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(Serializable paper);
    }

    public MorePaperAdapter(Context mContext, List<PaperBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the bean's type, but every type inflates the same card layout
        // in onCreateViewHolder.
        return list.get(position).getType();
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(mContext)
                        .inflate(R.layout.card_more_paper_item, parent, false);
        return new MorePaperAdapter.PaperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final PaperBean paperBean = list.get(position);
        final PaperViewHolder viewHolder = (PaperViewHolder) holder;
        // The count is printed as given with a fixed suffix, e.g. a count of 12 shows 12 followed
        // by that suffix.
        viewHolder.tip0.setText(paperBean.getShowUseCnt()+" 万人已测试");
        // Picasso loads the cover asynchronously into the holder's image view, passing it through
        // the project's RoundedCornersTransformation with CornerType.TOP.
        Picasso.get()
                .load(paperBean.getCoverImg())
                .transform(new RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.TOP))
                .into(viewHolder.coverImg);
        // Stored on every bind so the handler, created once per holder, sends the bean bound now
        // rather than the one bound when the holder was built.
        viewHolder.paperBean = paperBean;
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give zero rows.
        if (this.list != null && this.list.size() > 0) {
            return this.list.size();
        }
        return 0;
    }

    public class PaperViewHolder extends RecyclerView.ViewHolder {
        private PaperBean paperBean;
        private ImageView coverImg;
        private TextView tip0;
        public PaperViewHolder(View itemView) {
            super(itemView);
            coverImg = itemView.findViewById(R.id.coverImg);
            tip0 = itemView.findViewById(R.id.tip0);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(paperBean);
                }
            });
        }
    }
}
