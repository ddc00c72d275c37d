/*
 * Renders the options of a question, stored as a Gson JsonArray, as text rows or image rows. Each
 * answer change is reported to a listener as the option's JsonObject, with a yourAnswer property
 * written into it. In single choice (topicType 1) a tap records the row in layoutPosition and
 * rebinds so only that row is highlighted. In multiple choice (topicType 2) a text tap flips its
 * holder's selected flag and the shared yourAnswer set, which is joined into the reported answer.
 * canClick, given at construction or changed later, stops text taps; every option object needs
 * opType and opName, plus opContent for text or opImg for images.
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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quarevo.shiyan.R;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.Set;

public class TopicOptionNoAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Each element must be a JSON object; onBindViewHolder calls getAsJsonObject on it.
     */
    private JsonArray list;
    private int topicType = 1; // 1为单选，2为多选
    private boolean canClick = true;
    /**
     * Names of the ticked options in multiple choice; being a HashSet, its iteration order, not
     * tap order, decides the joined answer, e.g. ticking B then A reports AB.
     */
    private Set<String> yourAnswer = new HashSet<>();

    /**
     * -1 matches no position, so no row starts with the single-choice highlight.
     */
    private int layoutPosition=-1;

    public TopicOptionNoAnswerAdapter(Context mContext, JsonArray list, int topicType, boolean canClick) {
        this.mContext = mContext;
        this.list = list;
        this.topicType = topicType;
        this.canClick = canClick;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public interface OnItemClickListener {
        void onItemClick(JsonObject option);
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(mContext)
                        .inflate(R.layout.card_recommend_topic_option, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final JsonObject optionJson = list.get(position).getAsJsonObject();
        final OptionViewHolder viewHolder = (OptionViewHolder)holder;

        // opType 1 is a text row showing name and content; any other value is an image row loaded
        // from opImg.
        if (optionJson.get("opType").getAsInt() == 1) {
            viewHolder.opContent.setText(optionJson.get("opName").getAsString() + "、" + optionJson.get("opContent").getAsString());
            viewHolder.opImg.setVisibility(View.GONE);
            // A ticked multiple-choice row keeps its highlight when it is bound again.
            if ((optionJson.has("selected") && optionJson.get("selected").getAsBoolean()) || viewHolder.selected) {
                viewHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt_selected_light);
            } else {
                viewHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt);
            }
            // With clicks off, the bind ends here before a listener is attached, so such rows skip
            // the single-choice highlight below and keep only the background chosen above.
            if (!canClick) {
                return;
            }
            viewHolder.opContent.setOnClickListener(view -> {
                // Checked again at tap time because setCanClick can turn clicks off after the
                // listener was attached.
                if (!canClick) {
                    return;
                }
                layoutPosition = holder.getLayoutPosition();
                if (topicType == 1) {
                    // The tap writes the row's name as the answer and reports it once.
                    optionJson.addProperty("yourAnswer", optionJson.get("opName").getAsString());
                    mOnItemClickListener.onItemClick(optionJson);
                    notifyDataSetChanged();
                } else if (topicType == 2) {
                    // Multiple choice toggles in place: the background, the holder flag and the
                    // set change together without a rebind.
                    if (viewHolder.selected) {
                        viewHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt);
                        viewHolder.selected = false;
                        yourAnswer.remove(optionJson.get("opName").getAsString());
                    } else {
                        viewHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt_selected_light);
                        viewHolder.selected = true;
                        yourAnswer.add(optionJson.get("opName").getAsString());
                    }
                    // The whole set is joined each time, so the answer lists every ticked name,
                    // e.g. A and C ticked give AC.
                    optionJson.addProperty("yourAnswer", String.join("", yourAnswer));
                    mOnItemClickListener.onItemClick(optionJson);
                }
            });
            // Multiple choice skips this block, so its rows keep the background set from the flag
            // and the selected property.
            if (topicType == 1) {
                // After the rebind that a tap triggers, the chosen row is highlighted.
                if (position == layoutPosition) {
                    viewHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt_selected_light);
                }  else  {
                    viewHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt);
                }
            }
        } else {
            // Image rows load from opImg rather than opContent and do not check canClick.
            Picasso.get().load(optionJson.get("opImg").getAsString()).into(viewHolder.opImg);
            viewHolder.opContent.setVisibility(View.GONE);
            // An image tap reports the answer as a text tap does, and rebinds for the highlight.
            viewHolder.opImg.setOnClickListener(view -> {
                layoutPosition = holder.getLayoutPosition();
                optionJson.addProperty("yourAnswer", optionJson.get("opName").getAsString());
                mOnItemClickListener.onItemClick(optionJson);
                notifyDataSetChanged();
            });
            // Image selection is shown by background color, following layoutPosition after each
            // rebind.
            if (position == layoutPosition) {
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
        // Every position is its own view type, so each holder, and its selected flag, stays with
        // one row.
        return position;
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        private TextView opContent;
        private ImageView opImg;
        /**
         * Holds the multiple-choice tick for this row; it starts false and only the
         * multiple-choice tap handler changes it.
         */
        private boolean selected;

        public OptionViewHolder(View itemView) {
            super(itemView);
            opContent = itemView.findViewById(R.id.optionContent);
            opImg = itemView.findViewById(R.id.optionImg);
            selected = false;
        }
    }
}
