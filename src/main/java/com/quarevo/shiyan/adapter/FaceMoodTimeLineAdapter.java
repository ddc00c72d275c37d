/*
 * Feeds a RecyclerView from a list of JsonObject rows, choosing a layout from each row's
 * "viewType": 1 gives the male card, 0 the female card, and any other value the recommend card,
 * which is filled only when viewType is 10. The face cards show profile data, scores, a cropped
 * rounded photo and a thumb counter, and hand clicks to OnItemClickListener tagged with a
 * MoodClickType. Thumb clicks write their new state back into the row's JsonObject so later binds
 * show it, and the "不感兴趣" menu choice deletes the row through removeAt. setList and
 * setOnItemClickListener must both be called before rows show, because listeners call the item
 * listener without a null check.
 */
package com.quarevo.shiyan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quarevo.shiyan.R;
import com.quarevo.shiyan.activity.LoginActivity;
import com.quarevo.shiyan.custom.CustomOperateDialog;
import com.quarevo.shiyan.custom.PopupComplaintTextDialog;
import com.quarevo.shiyan.enums.MoodClickType;
import com.quarevo.shiyan.event.BaseEvent;
import com.quarevo.shiyan.response.PhotoInfoBody;
import com.quarevo.shiyan.util.CropTransformation;
import com.quarevo.shiyan.util.DigitUtil;
import com.quarevo.shiyan.util.RoundedCornersTransformation;
import com.quarevo.shiyan.util.ToastUtils;
import com.quarevo.shiyan.util.UserUtils;
import com.quarevo.shiyan.view.CircleTransform;
import com.quarevo.shiyan.view.CustomStarRatingView;
import com.lxj.xpopup.XPopup;
import com.squareup.picasso.Picasso;
import com.xujiaji.happybubble.BubbleDialog;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FaceMoodTimeLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference: removeAt and the thumb handlers change this list and its JsonObjects
     * directly.
     */
    private List<JsonObject> dataList;//数据
    private Context mContext;
    private FaceMoodTimeLineAdapter.OnItemClickListener mOnItemClickListener;

    /**
     * Only swaps the reference and notifies nothing, so the caller must trigger a refresh.
     */
    public void setList(List<JsonObject> list){
        dataList = list;
    }

    public void setOnItemClickListener(FaceMoodTimeLineAdapter.OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

    public FaceMoodTimeLineAdapter(Context context){
        this.mContext = context;
    }


    @Override
    public int getItemViewType(int position) {
        // Reads the int "viewType" key, which must be present; both branches end up returning that
        // same value.
        boolean isMale = dataList.get(position).get("viewType").getAsInt() == 1;
        if(isMale){
            return 1;
        }else{
            return dataList.get(position).get("viewType").getAsInt();
        }
    }


    @Override
    public int getItemCount() {
        // A null or empty list reports 0 items, so nothing is bound before setList.
        return (dataList!=null&&dataList.size()>0)?dataList.size():0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       // 1 and 0 choose the male and female cards; every other value falls through to the
       // recommend layout.
       if(viewType == 1){
           View view = LayoutInflater.from(mContext).inflate(R.layout.card_mood_timeline_male, parent, false);
           return new ViewHolderMale(view);
        }
       else if(viewType == 0){
           View view = LayoutInflater.from(mContext).inflate(R.layout.card_mood_timeline_female, parent, false);
           return new ViewHolderFemale(view);
        }
        else{
           View view = LayoutInflater.from(mContext).inflate(R.layout.card_mood_timeline_recommend, parent, false);
           return new ViewHolderOfficial(view);
       }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out from the data again, using the same rule that chose the holder
        // class, so the casts below line up.
        int type = getItemViewType(position);
        JsonObject jsonObject = dataList.get(position);
        if(type == 1){ // 男的颜值评分
            ViewHolderMale viewHolder = (ViewHolderMale)holder;
            viewHolder.nickname.setText(jsonObject.get("nickname").getAsString());
            Picasso.get().load(jsonObject.get("headUrl").getAsString())
                    .transform(new CircleTransform()).into(viewHolder.headImg);
            // The view named issueTime shows the "issueAddress" field.
            viewHolder.issueTime.setText(jsonObject.get("issueAddress").getAsString());
            viewHolder.scoreBeauty.setText(jsonObject.get("scoreBeauty").getAsString());
            viewHolder.moodRb.setStars(jsonObject.get("scoreMood").getAsFloat());
            viewHolder.fortuneRb.setStars(jsonObject.get("scoreFortune").getAsFloat());
            Gson gson = new Gson();
            // "photoInfo" is stored as a JSON string rather than a nested object, so Gson parses
            // it again on every bind.
            PhotoInfoBody photoInfo = gson.fromJson(jsonObject.get("photoInfo").getAsString(), PhotoInfoBody.class);
            // Crops the image to the stored showWidth by showHeight, then rounds all corners
            // before loading it into the photo view.
            Picasso.get().load(photoInfo.getUrl())
                    .transform(new CropTransformation(photoInfo.getShowWidth().intValue(),     photoInfo.getShowHeight().intValue()))
                    .transform(new RoundedCornersTransformation(28, 0, RoundedCornersTransformation.CornerType.ALL))
                    .into(viewHolder.facePhoto);

            viewHolder.brief.setText(jsonObject.get("brief").getAsString());
            // The count is formatted with DigitUtil.formatValue rather than shown as a raw
            // integer.
            viewHolder.thumbNum.setText(DigitUtil.formatValue(jsonObject.get("thumb").getAsInt()));
            if(jsonObject.get("isThumb").getAsBoolean()){
                viewHolder.thumbIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_thumb_selected));
            }else{
                viewHolder.thumbIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_thumb));
            }
            // PK hands the whole row object to the listener.
            viewHolder.pkBtn.setOnClickListener(v -> mOnItemClickListener.onItemClick(jsonObject, MoodClickType.PK));
            // A user who is not logged in is sent to LoginActivity and nothing changes. On the
            // first thumb the icon and count update at once, and the new state is written back
            // into the row so a rebind after scrolling keeps it: with thumb 41, the card shows 42
            // and the row stores 42 with isThumb true. Only the mood id, read as a long, goes to
            // the listener. A later click only shows the "已点赞" toast.
            viewHolder.btnThumb.setOnClickListener(v -> {
                if (!UserUtils.isLogin()) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    return;
                }
                if(!jsonObject.get("isThumb").getAsBoolean()){
                    viewHolder.thumbIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_thumb_selected));
                    int curThumb = jsonObject.get("thumb").getAsInt() + 1;
                    viewHolder.thumbNum.setText(DigitUtil.formatValue(curThumb));
                    jsonObject.addProperty("isThumb", true);
                    jsonObject.addProperty("thumb", curThumb);
                    JsonObject thumbResult = new JsonObject();
                    thumbResult.addProperty("moodId", jsonObject.get("id").getAsLong());
                    mOnItemClickListener.onItemClick(thumbResult, MoodClickType.THUMB);
                }else{
                    ToastUtils.showToastAtCenter("已点赞");
                }
            });

            // Each tap builds a new bubble menu anchored below the question icon.
            viewHolder.question.setOnClickListener(v ->{
                CustomOperateDialog operateDialog = new CustomOperateDialog(mContext)
                        .setPosition(BubbleDialog.Position.BOTTOM);
                operateDialog.setClickedView(viewHolder.question);

                operateDialog.setClickListener(msg -> {
                    if("不感兴趣".equals(msg)){
                        Toast.makeText(mContext , "将减少类似内容" , Toast.LENGTH_SHORT).show();
                        // Uses the holder's layout position at click time because earlier removals
                        // shift rows, leaving the position captured at bind time out of date.
                        removeAt(holder.getLayoutPosition());
                        JsonObject resultJson = new JsonObject();
                        // Here the mood id is sent as a string, while the thumb handler sends it
                        // as a long.
                        resultJson.addProperty("moodId",jsonObject.get("id").getAsString());
                        mOnItemClickListener.onItemClick(resultJson, MoodClickType.NOINTEREST);
                        operateDialog.dismiss();
                    }else if("私信".equals(msg)){
                        // 私信不做处理
                    }else if("举报".equals(msg)){
                        // Reporting needs a login; when redirecting, the menu is left open and no
                        // complaint popup appears.
                        if (!UserUtils.isLogin()) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                            return;
                        }
                        // The menu closes first, then a complaint popup opens for this row's id.
                        operateDialog.dismiss();
                        new XPopup.Builder(mContext)
                                .asCustom(new PopupComplaintTextDialog(mContext,jsonObject.get("id").getAsString()))
                                .show();
                    }
                });
                operateDialog.show();
            });
        }
        else if (type == 0){
            // Same binding and click handling as the male card, with only the layout and the
            // "不感兴趣" toast text differing.
            ViewHolderFemale viewHolder = (ViewHolderFemale)holder;
            viewHolder.nickname.setText(jsonObject.get("nickname").getAsString());
            Picasso.get().load(jsonObject.get("headUrl").getAsString())
                    .transform(new CircleTransform()).into(viewHolder.headImg);
            viewHolder.issueTime.setText(jsonObject.get("issueAddress").getAsString());
            viewHolder.scoreBeauty.setText(jsonObject.get("scoreBeauty").getAsString());
            viewHolder.moodRb.setStars(jsonObject.get("scoreMood").getAsFloat());
            viewHolder.fortuneRb.setStars(jsonObject.get("scoreFortune").getAsFloat());
            Gson gson = new Gson();
            PhotoInfoBody photoInfo = gson.fromJson(jsonObject.get("photoInfo").getAsString(), PhotoInfoBody.class);
            Picasso.get().load(photoInfo.getUrl())
                    .transform(new CropTransformation(photoInfo.getShowWidth().intValue(),     photoInfo.getShowHeight().intValue()))
                    .transform(new RoundedCornersTransformation(28, 0, RoundedCornersTransformation.CornerType.ALL))
                    .into(viewHolder.facePhoto);
            viewHolder.brief.setText(jsonObject.get("brief").getAsString());
            viewHolder.thumbNum.setText(DigitUtil.formatValue(jsonObject.get("thumb").getAsInt()));
            if(jsonObject.get("isThumb").getAsBoolean()){
                viewHolder.thumbIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_thumb_selected));
            }else{
                viewHolder.thumbIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_thumb));
            }

            viewHolder.pkBtn.setOnClickListener(v -> mOnItemClickListener.onItemClick(jsonObject, MoodClickType.PK));
            viewHolder.btnThumb.setOnClickListener(v -> {
                if (!UserUtils.isLogin()) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    return;
                }
                if (!jsonObject.get("isThumb").getAsBoolean()) {
                    viewHolder.thumbIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_thumb_selected));
                    int curThumb = jsonObject.get("thumb").getAsInt() + 1;
                    viewHolder.thumbNum.setText(DigitUtil.formatValue(curThumb));
                    jsonObject.addProperty("isThumb", true);
                    jsonObject.addProperty("thumb", curThumb);
                    JsonObject thumbResult = new JsonObject();
                    thumbResult.addProperty("moodId", jsonObject.get("id").getAsLong());
                    mOnItemClickListener.onItemClick(thumbResult, MoodClickType.THUMB);
                } else {
                    ToastUtils.showToastAtCenter("已点赞");
                }
            });


            viewHolder.question.setOnClickListener(v ->{
                CustomOperateDialog operateDialog = new CustomOperateDialog(mContext)
                        .setPosition(BubbleDialog.Position.BOTTOM);
                operateDialog.setClickedView(viewHolder.question);

                operateDialog.setClickListener(msg -> {
                    if("不感兴趣".equals(msg)){
                        Toast.makeText(mContext , "将减少推荐类似内容" , Toast.LENGTH_SHORT).show();
                        // Removes the row at its current layout position, for the same reason as
                        // on the male card.
                        removeAt(holder.getLayoutPosition());
                        JsonObject resultJson = new JsonObject();
                        resultJson.addProperty("moodId",jsonObject.get("id").getAsString());
                        mOnItemClickListener.onItemClick(resultJson, MoodClickType.NOINTEREST);
                        operateDialog.dismiss();
                    }else if("私信".equals(msg)){
                        // 私信不做处理
                    }else if("举报".equals(msg)){
                        if (!UserUtils.isLogin()) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                            return;
                        }
                        operateDialog.dismiss();
                        new XPopup.Builder(mContext)
                                .asCustom(new PopupComplaintTextDialog(mContext,jsonObject.get("id").getAsString()))
                                .show();
                    }
                });
                operateDialog.show();
            });
        }
        else if(type == 10){
            ViewHolderOfficial viewHolder = (ViewHolderOfficial)holder;
            // The recommend card reads everything from the nested "other" object; when it is
            // absent, no views or click listener are set in this bind.
            JsonObject other = jsonObject.getAsJsonObject("other");
            if(Objects.nonNull(other)){
                Picasso.get().load(other.get("coverImg").getAsString()).into(viewHolder.coverImg);
                viewHolder.title.setText(other.get("title").getAsString());
                viewHolder.brief.setText(other.get("brief").getAsString());
                // The count text is useNum followed by the " 已测" suffix.
                viewHolder.userCnt.setText(other.get("useNum").getAsString()+" 已测");
                // The whole card is clickable and passes the nested "other" object, not the full
                // row, to the listener.
                viewHolder.itemView.setOnClickListener( v
                        -> mOnItemClickListener.onItemClick(other, MoodClickType.OFFICIAL));
            }
        }
    }

    /**
     * Removes the row from the shared list and notifies the removal, then a range change from that
     * index so the rows after it are rebound. An index outside the list makes List.remove throw.
     */
    public void removeAt( int position ) {
        dataList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, dataList.size());
    }

    /**
     * Single callback for every card action; the MoodClickType tells the receiver how to read the
     * JsonObject it gets.
     */
    public interface OnItemClickListener {
        void onItemClick(JsonObject jsonObject, MoodClickType type);
    }

    /**
     * Holder for the recommend layout; each view is looked up once when the holder is created.
     */
    public class ViewHolderOfficial extends RecyclerView.ViewHolder {
        private ImageView coverImg;
        private TextView title;
        private TextView brief;
        private TextView userCnt;

        public ViewHolderOfficial(View item) {
            super(item);
            coverImg = item.findViewById(R.id.coverImg);
            title = item.findViewById(R.id.title);
            brief = item.findViewById(R.id.brief);
            userCnt = item.findViewById(R.id.userCnt);
        }
    }

    /**
     * Holder for the male card; the btnPk id is stored as pkBtn.
     */
    public class ViewHolderMale extends RecyclerView.ViewHolder {
        private TextView nickname;
        private ImageView headImg;
        private TextView issueTime;
        private TextView scoreBeauty;
        private CustomStarRatingView moodRb;
        private CustomStarRatingView fortuneRb;
        private ImageView facePhoto;
        private TextView brief;
        private LinearLayout btnThumb;
        private ImageView thumbIcon;
        private TextView thumbNum;
        private LinearLayout pkBtn;
        private ImageView question;

        public ViewHolderMale(View item) {
            super(item);
            nickname = item.findViewById(R.id.nickname);
            headImg = item.findViewById(R.id.headImg);
            issueTime = item.findViewById(R.id.issueTime);
            facePhoto = item.findViewById(R.id.facePhoto);
            brief = item.findViewById(R.id.brief);
            btnThumb = item.findViewById(R.id.btnThumb);
            thumbIcon = item.findViewById(R.id.thumbIcon);
            thumbNum = item.findViewById(R.id.thumbNum);
            pkBtn = item.findViewById(R.id.btnPk);
            question = item.findViewById(R.id.question);
            scoreBeauty = item.findViewById(R.id.scoreBeauty);
            moodRb = item.findViewById(R.id.moodRb);
            fortuneRb = item.findViewById(R.id.fortuneRb);
        }
    }


    /**
     * Looks up the same ids as the male holder, but in the female card layout.
     */
    public class ViewHolderFemale extends RecyclerView.ViewHolder {
        private TextView nickname;
        private ImageView headImg;
        private TextView issueTime;
        private TextView scoreBeauty;
        private CustomStarRatingView moodRb;
        private CustomStarRatingView fortuneRb;
        private ImageView facePhoto;
        private TextView brief;
        private LinearLayout btnThumb;
        private ImageView thumbIcon;
        private TextView thumbNum;
        private LinearLayout pkBtn;
        private ImageView question;

        public ViewHolderFemale(View item) {
            super(item);
            nickname = item.findViewById(R.id.nickname);
            headImg = item.findViewById(R.id.headImg);
            issueTime = item.findViewById(R.id.issueTime);
            facePhoto = item.findViewById(R.id.facePhoto);
            brief = item.findViewById(R.id.brief);
            btnThumb = item.findViewById(R.id.btnThumb);
            thumbIcon = item.findViewById(R.id.thumbIcon);
            thumbNum = item.findViewById(R.id.thumbNum);
            pkBtn = item.findViewById(R.id.btnPk);
            question = item.findViewById(R.id.question);
            scoreBeauty = item.findViewById(R.id.scoreBeauty);
            moodRb = item.findViewById(R.id.moodRb);
            fortuneRb = item.findViewById(R.id.fortuneRb);
        }
    }


    /**
     * Runs on the main thread for each posted BaseEvent while the adapter is registered with
     * EventBus; the handler takes no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDefaultEvent(BaseEvent baseEvent) {
    }

}
