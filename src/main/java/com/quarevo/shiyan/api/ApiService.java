/*
 * Declares the Retrofit endpoints the app calls: app config and upgrade check, event logging, quiz
 * papers and results, SMS and phone or third-party login, and profile updates. It also covers file
 * upload, face and food report sharing, voting, complaints and private messages. Each method
 * returns an RxJava Observable, and the request is sent only when that Observable is subscribed;
 * the dialogs in this document subscribe on the io scheduler and observe on the Android main
 * thread. Most replies arrive wrapped in HttpResult, the face-recognize call uses HttpResultV2,
 * and the file upload returns the raw ResponseBody.
 */
package com.quarevo.shiyan.api;

import com.google.gson.JsonObject;
import com.quarevo.shiyan.entity.EventLog;
import com.quarevo.shiyan.entity.OfficialTopicAnalysisBean;
import com.quarevo.shiyan.entity.OfficialTopicAnswerBean;
import com.quarevo.shiyan.entity.UpgradeInfo;
import com.quarevo.shiyan.entity.UserInfoBean;
import com.quarevo.shiyan.form.AgeReportForm;
import com.quarevo.shiyan.form.BeautyReportForm;
import com.quarevo.shiyan.form.ComplaintForm;
import com.quarevo.shiyan.form.FoodReportForm;
import com.quarevo.shiyan.form.LetterForm;
import com.quarevo.shiyan.form.LoginPerfectForm;
import com.quarevo.shiyan.form.LoginPhoneForm;
import com.quarevo.shiyan.form.OfficialTopicAnswerForm;
import com.quarevo.shiyan.form.PortraitReportForm;
import com.quarevo.shiyan.form.SimilarReportForm;
import com.quarevo.shiyan.form.ThumbMoodForm;
import com.quarevo.shiyan.form.UserInfoForm;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultV2;
import com.quarevo.shiyan.response.AIRecognizeBody;
import com.quarevo.shiyan.response.RecommendRefreshBody;
import com.quarevo.shiyan.third.ThirdLoginForm;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface ApiService {

    /**
     * 初始化配置
     */
    @GET("app/cfg/init")
    @Streaming
    Observable<HttpResult<Map<String, String>>> initCfg(@Query("channel") String channel, @Query("version") String version);

    /**
     * 检查更新
     */
    @GET("upgrade/check")
    Observable<HttpResult<UpgradeInfo>> checkVersion(@Query("version") String version);

    /**
     * app操作日志
     */
    @POST("log/app/event")
    Observable<HttpResult<Map<String, String>>> eventLog(@Body EventLog eventLog);

    /**
     * 获取测试分类
     */
    @GET("quce/test/op/type/v2")
    Observable<HttpResult<String>> getCategory(@Query("channel") String channel);

    /**
     * 获取推荐问卷
     */
    @GET("quce/test/op/recommend/paper/v2")
    Observable<HttpResult<String>> recommendPaper();

    /**
     * 根据问卷id获取问题
     */
    @GET("quce/test/op/paper/v2")
    Observable<HttpResult<String>> getPaper(@Query("paperId") String paperId);

    /**
     * 获取题目列表
     */
    @GET("quce/test/op/choose")
    Observable<HttpResult<String>> getTopicList(@Query("paperId") Integer paperId);

    /**
     * 获取测试结果
     */
    @POST("quce/test/op/result")
    Observable<HttpResult<OfficialTopicAnswerBean>> getResult(@Body OfficialTopicAnswerForm form);

    /**
     * 获取测试分析
     */
    @POST("quce/test/op/analysis")
    Observable<HttpResult<List<OfficialTopicAnalysisBean>>> getAnalysis(@Body OfficialTopicAnswerForm form);

    /**
     * 登录获取验证码
     */
    @GET("shiyan/login/sms/verify/code")
    Observable<HttpResult<String>> getSms(@Query("phone") String phone);

    /**
     * 手机号登录
     */
    @POST("shiyan/login/phone")
    Observable<HttpResult<UserInfoBean>> loginByPhone(@Body LoginPhoneForm form);

    /**
     * 第三方登录
     */
    @POST("shiyan/login/third/{loginType}")
    Observable<HttpResult<UserInfoBean>> loginByThird(@Path("loginType") String loginType, @Body ThirdLoginForm form);

    /**
     * 退出
     */
    @POST("shiyan/user/logout")
    Observable<HttpResult<String>> logout();

    /**
     * 登录完善信息
     */
    @POST("shiyan/user/phone/perfect")
    Observable<HttpResult<String>> loginPerfect(@Body LoginPerfectForm form);

    /**
     * 完善信息
     */
    @POST("shiyan/user/mine/update")
    Observable<HttpResult<String>> userInfoUpdate(@Body UserInfoForm form);

    /**
     * 获取文件上传签名
     */
    @GET("shiyan/user/file/signature")
    Observable<HttpResult<JsonObject>> getFileSignature(@Query("dirPref") String dirPref);

    /**
     * 上传文件
     */
    @POST("https://assets.sample-host.example")
    Observable<ResponseBody> uploadFile(@Body RequestBody file);

    /**
     * 我的
     */
    @GET("shiyan/user/mine/info")
    Observable<HttpResult<UserInfoBean>> getUserInfo();

    /**
     * 我的-注销
     */
    @POST("shiyan/user/cancel")
    Observable<HttpResult<String>> cancelAccount();

    /**
     * 图片识别人脸
     */
    @POST("shiyan/mood/issue/face/recognize")
    Observable<HttpResultV2<AIRecognizeBody>> moodAIRecognize(@Query("ossUrl") String ossUrl);

    /**
     * 刷新推荐
     */
    @GET("shiyan/mood/recommend/refresh")
    Observable<HttpResult<RecommendRefreshBody>> getRecommendRefresh(@Query("timelineId") Long timelineId);

    /**
     * 相似脸报告分享
     */
    @POST("ai/face/similar/share")
    Observable<HttpResult<Map<String, String>>> similarReportDownload(@Body SimilarReportForm form);

    /**
     * 肖像画图片
     */
    @POST("ai/human/style/generate/v2/share")
    Observable<HttpResult<Map<String, String>>> portraitReportDownload(@Body PortraitReportForm form);

    /**
     * 颜值报告
     */
    @POST("ai/v2/report")
    Observable<HttpResult<Map<String, String>>> beautyReportDownload(@Body BeautyReportForm form);

    /**
     * 年龄变化报告分享
     */
    @POST("ai/face/change/share")
    Observable<HttpResult<Map<String, String>>> ageReportDownload(@Body AgeReportForm form);

    /**
     * 食物识别报告分享
     */
    @POST("ai/food/recognize/share")
    Observable<HttpResult<Map<String, String>>> foodReportDownload(@Body FoodReportForm form);

    /**
     * 赞踩
     */
    @POST("shiyan/mood/thumb")
    Observable<HttpResult<String>> thumb(@Body ThumbMoodForm form);

    /**
     * 多人人脸识别报告分享
     */
    @GET("ai/multi/face/recognition/share")
    Observable<HttpResult<Map<String, String>>> multiBeautyReportDownload(@Query("id") String id);

    /**
     * 举报
     */
    @POST("shiyan/mood/complaint/submit")
    Observable<HttpResult<String>> submitComplaint(@Body ComplaintForm form);

    /**
     * 发私信
     */
    @POST("shiyan/mood/letter/submit")
    Observable<HttpResult<String>> submitLetter(@Body LetterForm form);
}
