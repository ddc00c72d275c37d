/*
 * Shows one quiz question as a page: title text, an optional image and a vertical list of options.
 * The TopicBean travels as a Serializable argument under "topic", so it comes back when the host
 * rebuilds the page. initView reads it and sets up the views, and initData then fills them and
 * wires option taps. A tapped option is passed to the hosting TestActivity's onNextTopic.
 */
package com.quarevo.shiyan.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quarevo.shiyan.R;
import com.quarevo.shiyan.activity.TestActivity;
import com.quarevo.shiyan.adapter.TopicOptionHasAnswerAdapter;
import com.quarevo.shiyan.entity.OptionBean;
import com.quarevo.shiyan.entity.TopicBean;
import com.quarevo.shiyan.util.StringUtil;
import com.squareup.picasso.Picasso;

/**
 * @FullName com.quarevo.shiyan.fragment.TopicFragment
 */

public class TopicFragment extends BaseFragment {
    private static final String TAG = "TopicFragment";

    private TextView topicTitle;
    private ImageView topicImg;
    private RecyclerView optionRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private TopicBean topicBean;
    private TopicOptionHasAnswerAdapter optionListAdapter;


    /** The host makes the page again from its arguments when it restores it. */
    public TopicFragment() {
    }

    /**
     * Stores the question in the arguments rather than a field, so the no-argument constructor
     * plus restored arguments give the same page.
     */
    public TopicFragment(TopicBean data){
        Bundle args = new Bundle();
        args.putSerializable("topic", data);
        setArguments(args);
    }

    @Override
    protected void initView() {
        // Needs arguments holding "topic"; a page made with the no-argument constructor and no
        // arguments set gives null here.
        topicBean = (TopicBean) getArguments().getSerializable("topic");
        topicTitle = mRootView.findViewById(R.id.topicTitle);
        topicImg = mRootView.findViewById(R.id.topicImg);
        optionRecyclerView = mRootView.findViewById(R.id.optionRecyclerView);
        // Item size never changes the RecyclerView's own size, which lets it skip layout passes on
        // item updates.
        optionRecyclerView.setHasFixedSize(true);
        optionRecyclerView.setNestedScrollingEnabled(false); // 不能滚动
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        optionRecyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void initData() {

        // 题干设置
        topicTitle.setText(topicBean.getTitle());
        // The image loads only when the count is positive and the URL text is non-empty; otherwise
        // the view is removed from the layout.
        if(topicBean.getImgCnt() > 0 && !StringUtil.isEmpty(topicBean.getImgItem())) {
            Picasso.get().load(topicBean.getImgItem()).into(topicImg);
        }else{
            topicImg.setVisibility(View.GONE);
        }
        optionListAdapter = new TopicOptionHasAnswerAdapter(getContext(), topicBean.getOptionList());
        TopicOptionHasAnswerAdapter.OnItemClickListener optionItemClickListener = new TopicOptionHasAnswerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OptionBean data) {
                ((TestActivity) getActivity()).onNextTopic(data);
            }
        };
        optionListAdapter.setOnItemClickListener(optionItemClickListener);
        optionRecyclerView.setAdapter(optionListAdapter);
    }

    @Override
    protected int initLayout(){
        // Layout whose ids initView looks up.
        return R.layout.card_official_topic;
    }

}
