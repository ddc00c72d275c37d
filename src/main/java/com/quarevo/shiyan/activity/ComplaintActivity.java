/*
 * Collects a complaint text and at least one complaint tag and posts them as JSON to a feedback
 * endpoint. initData sets the title and builds the tag list from a fixed JSON string, which
 * GuideTagAdapter shows in a vertical RecyclerView. Tag clicks add or remove tag names in
 * selectedTagSet, and the submit button runs doSubmitComplaint. That method checks both inputs,
 * then sends the type, the user id or "anonymous", the text and the joined tags, and closes the
 * screen once the post succeeds.
 */
package com.quarevo.shiyan.activity;

import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarevo.shiyan.R;
import com.quarevo.shiyan.adapter.GuideTagAdapter;
import com.quarevo.shiyan.entity.GuideTagBean;
import com.quarevo.shiyan.util.OkHttpUtils;
import com.quarevo.shiyan.util.PrefUtils;
import com.quarevo.shiyan.util.StringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

public class ComplaintActivity extends BaseTitleActivity {
    private RecyclerView tagsRv;
    private GuideTagAdapter guideTagAdapter;
    private EditText etContent;
    private TextView tvSubmit;
    /**
     * Tag names the user currently has selected. Being a set, a name is held once however often it
     * is added. HashSet has no fixed order, so the joined tags string may list them in any order.
     */
    private Set<String> selectedTagSet=new HashSet<>();

    /**
     * Returns the same layout as initLayout, so whichever of the two the base class reads gives
     * the same screen.
     */
    @Override
    public int getContentViewResId() {
        return R.layout.activity_complaint;
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_complaint;
    }

    @Override
    protected void initView() {
        tagsRv = findViewById(R.id.tagsRv);
        etContent = findViewById(R.id.etContent);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        tagsRv.setLayoutManager(manager);
        tvSubmit = findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(v->{
            doSubmitComplaint();
        });
    }

    @Override
    protected void initData() {
        setTitle("投诉");
        getTagsList();
    }

    /**
     * Nothing is sent unless both checks pass, and each failed check shows its own toast.
     * TextUtils.isEmpty is true only for null or "", so text made only of spaces still passes.
     */
    private void doSubmitComplaint() {
        String content=etContent.getText().toString();
        if (TextUtils.isEmpty(content)){
            showToast("请填写您的投诉建议");
            return;
        }

        if (selectedTagSet.size()==0){
            showToast("请选择投诉类型");
            return;
        }

        Map<String,Object> postMap=new HashMap<>();
        postMap.put("type","complaint");
        String userId= PrefUtils.get(this,"pref_user_oaid");
        // An empty or missing stored id is sent as the literal "anonymous", so the server always
        // gets a userId value.
        postMap.put("userId", StringUtil.isEmpty(userId) ?"anonymous":userId);
        postMap.put("contact","no");
        postMap.put("brief",content);
        postMap.put("tags",convertToStr(selectedTagSet));
        OkHttpUtils.builder()
                .url("https://api.service.example/gcapi/feedback/post")
                .post(new Gson().toJson(postMap))
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onSuccessful(Call call, String result) {
                        // The callback runs on an OkHttp thread: the toast and finish go to the
                        // main thread, and this thread returns to its pool.
                        runOnUiThread(() -> {
                            showToast("提交成功，感谢您的反馈");
                            finish();
                        });
                    }

                    @Override
                    public void onFailure(Call call, String error) {
                        // The screen stays open with what the user wrote, to try again.
                        runOnUiThread(() -> showToast("提交失败，请重试"));
                    }
                });
    }

    /**
     * Builds the adapter for the parsed categories. Its click callback is the only code that
     * changes selectedTagSet, so the submit check depends on it being attached here.
     */
    private void initTagList(List<GuideTagBean> tagBeans){
        guideTagAdapter=new GuideTagAdapter(this,tagBeans);
        GuideTagAdapter.OnTagClickListener clickListener=new GuideTagAdapter.OnTagClickListener() {
            @Override
            public void click(String tagName, boolean isSelected) {
                // The adapter reports the new selected state with each click: true adds the name
                // and false removes it. Removing a name that is not in the set does nothing.
                if (isSelected){
                    selectedTagSet.add(tagName);
                }else {
                    selectedTagSet.remove(tagName);
                }
                Log.i("TagSet", Arrays.toString(selectedTagSet.toArray()));
            }
        };
        guideTagAdapter.setOnTagClickListener(clickListener);
        tagsRv.setAdapter(guideTagAdapter);
    }

    private void getTagsList() {
        // Fixed data, not fetched. It holds one category with six tag names, parsed with a
        // TypeToken so Gson builds a List of GuideTagBean rather than raw maps.
        String tagListJsonStr="[{\"cateName\":\"投诉类型\",\"tags\":[\"侵犯个人权益\",\"违规信息\",\"有害信息\",\"网络暴力\",\"涉黄信息\",\"其他\"]}]";
        List<GuideTagBean> tagBeans = new Gson().fromJson(tagListJsonStr,
                new TypeToken<List<GuideTagBean>>() {
                }.getType());
        initTagList(tagBeans);
    }

    /**
     * Appends a comma after each tag, so the result has a trailing comma. For example,
     * {"其他","违规信息"} gives "其他,违规信息," in set order, and an empty set gives "".
     */
    private String convertToStr(Set<String> tags){
        StringBuilder sb=new StringBuilder();
        for (String tag:tags){
            sb.append(tag).append(",");
        }
        return sb.toString();
    }

}
