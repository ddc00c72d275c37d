/*
 * Shows one row per GuideTagBean, each row a TagLayout filled with that bean's tags, and passes
 * every tag tap to one OnTagClickListener. onCreateViewHolder inflates the row and the holder
 * looks up its TagLayout. onBindViewHolder adds tags only to an empty layout and installs a
 * handler that flips the tapped tag's selected state. The listener gets the tag text with the new
 * state, so the caller tracks chosen tags from these toggles and must set the listener before the
 * first tap.
 */
package com.quarevo.shiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dl7.tag.TagLayout;
import com.dl7.tag.TagView;
import com.quarevo.shiyan.R;
import com.quarevo.shiyan.entity.GuideTagBean;

import java.util.List;

public class GuideTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context mContext;
    private List<GuideTagBean> list;
    /**
     * Called on each tag tap with the tag text and whether the tag is selected after the toggle.
     */
    private OnTagClickListener tagClickListener;

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.tagClickListener = onTagClickListener;
    }

    public interface OnTagClickListener {
        void click(String tag, boolean selected);
    }

    public GuideTagAdapter(Context mContext, List<GuideTagBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View guideTagView =
                LayoutInflater.from(mContext)
                        .inflate(R.layout.fragment_guide_tag_select, parent, false);
        return new GuideTagAdapter.GuideTagViewHolder(guideTagView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final GuideTagBean bean = list.get(position);
        final GuideTagViewHolder vh = (GuideTagViewHolder)holder;
        // A holder keeps its row (one view type per row), so a rebind keeps the tags it has, and
        // their selection.
        if (vh.tagLayout.getChildCount() == 0) {
            vh.tagLayout.addTags(bean.getTags());
        }
        // The handler is replaced on every bind, and it reads selection from the child view at the
        // tapped index, so selection lives in the views and not in the bean.
        vh.tagLayout.setTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text, int tagType) {
                // The tag is flipped before the report: a first tap on a tag reports true, a
                // second tap on the same tag reports false.
                vh.tagLayout.getChildAt(position).setSelected(!vh.tagLayout.getChildAt(position).isSelected());
                if (vh.tagLayout.getChildAt(position).isSelected()) {
                    tagClickListener.click(text, true);
                } else {
                    tagClickListener.click(text, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give zero rows.
        if (this.list != null && this.list.size() > 0) {
            return this.list.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is only reused for the same row; the
        // empty-layout check in onBindViewHolder depends on this.
        return position;
    }

    public class GuideTagViewHolder extends RecyclerView.ViewHolder {
        private TagLayout tagLayout;
        public GuideTagViewHolder(View itemView) {
            super(itemView);
            tagLayout = itemView.findViewById(R.id.guideTagLayout);
        }
    }
}
