package com.syvovik.huiban.penlibrary.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.PenRequest;
import com.syvovik.huiban.penlibrary.R;
import com.syvovik.huiban.penlibrary.data.Constant;
import com.syvovik.huiban.penlibrary.data.NewPaperMarkBean;
import com.syvovik.huiban.penlibrary.data.NewPaperMarkBean.PaperMark;
import com.syvovik.huiban.penlibrary.data.NewPaperMarkBean.PaperMark.Info;
import com.syvovik.huiban.penlibrary.data.PaperData;
import com.syvovik.huiban.penlibrary.data.PenNotice;
import com.syvovik.huiban.penlibrary.data.ResultDataBean;
import com.syvovik.huiban.penlibrary.db.bean.BookData;
import com.syvovik.huiban.penlibrary.db.bean.DotBean;
import com.syvovik.huiban.penlibrary.db.bean.DotInfo;
import com.syvovik.huiban.penlibrary.db.bean.NewTsdBookData;
import com.syvovik.huiban.penlibrary.db.bean.NewWorkInfo;
import com.syvovik.huiban.penlibrary.db.bean.RecordBookData;
import com.syvovik.huiban.penlibrary.db.bean.TeacherMarkArea;
import com.syvovik.huiban.penlibrary.db.bean.TstudyDotInfo;
import com.syvovik.huiban.penlibrary.tsd.TstudyDrawUtil;
import com.syvovik.retrofitlibrary.UrlManage;
import com.syvovik.retrofitlibrary.bean.ImageUploadResult;
import com.syvovik.retrofitlibrary.bean.ResultBean;
import com.syvovik.retrofitlibrary.internet.RetrofitService;
import com.syvovik.retrofitlibrary.utils.LogUtil;
import com.tstudy.blepenlib.data.CoordinateInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Abstract base for one pen type. Draw is the value type of the two view maps. Dot is the pen's
 * own dot type, which setDotInfo and the abstract hooks at the end of the class take. The shared
 * work here is paper lookup, region detection, trail storage and submission; subclasses add dot
 * handling and drawing.
 */
@SuppressWarnings("ALL")
public abstract class DrawUtil<Draw, Dot> {

    /**
     * getClass() is resolved at run time, so log lines carry the concrete subclass name rather
     * than DrawUtil.
     */
    protected final String TAG = this.getClass().getSimpleName();

    private String startPath = UrlManage.PREVIEW_URL;

    protected Thread finishThreadListener;

    /**
     * The field is static, so one context is shared by every instance of every subclass. The
     * commit and notice paths call mContext.getString and pass it to the file helpers, so it must
     * be set before any of them runs.
     */
    protected static Context mContext;

    /**
     * Entries are removed by clearEndDrawView. After every server answer, commit builds the key as
     * stuId + "-" + bookPage, for example "s1-12", so keys stored here must use that form to be
     * cleared.
     */
    protected Map<String, Draw> endDrawViewMap = new HashMap<>();
    /**
     * Emptied by clearDrawView for one key and by clearAll together with endDrawViewMap.
     */
    protected Map<String, Draw> drawViewMap = new HashMap<>();


    protected Map<String, List<Dot>> currentCompareMap = new HashMap<>();


    protected List<TstudyDotInfo> rcList = new ArrayList<>();

    protected List<TstudyDotInfo> tstudyDotInfoList = new ArrayList<>();


    public void init() {

        getStartPath();
    }

    /**
     * 查询指定页信息，本地没有时请求接口
     */
    public NewTsdBookData getTsdBookData_parV7(List<TstudyDotInfo> dotList, String bookId, int count, boolean isDraw) {
        // The local lookup is keyed by the global Constant.stuId and the bookId argument. A hit is
        // returned as it is, and the dot list is not examined here.
        NewTsdBookData newTsdBookData = PenLibraryInit.getInstance()
                .getDbManager()
                .findByBookPageAndStuId(Constant.stuId, bookId);
        Log.e(TAG, "getTsdBookData_parV7: 查询指定页信息： "+ PenLibraryInit.getGson().toJson(newTsdBookData));
        if (newTsdBookData == null) {
            // On a miss the request is only started, and this method still returns null. The dot
            // list and isDraw travel with the request, and the download callback in
            // getPageJsonInfo_V7 checks them against the regions after the data is saved.
            request_v7(dotList, Constant.stuId, bookId, count, isDraw);
        }
        return newTsdBookData;
    }

    /**
     * 请求试卷信息
     */
    public synchronized void request_v7(
            List<TstudyDotInfo> dotList, String stuId,
            String pageBook, int count, boolean isDraw) {

        // Asks the server for this student's paper on this page. A successful result hands its
        // BookData, together with the same dot list and isDraw flag, to getPageJsonInfo_V7. A
        // failure only produces notices and saves nothing.
        PenRequest.getInstanse().getPaveMainById(stuId, pageBook,
                new RetrofitService.CallResult<ResultDataBean>(ResultDataBean.class) {
                    @Override
                    protected void success(ResultDataBean result) {

                        if (result.isSuccess()) {
                            BookData data = result.getData();
                            getPageJsonInfo_V7(dotList, pageBook, data, isDraw);
                        } else {
                            LogUtil.e(TAG, "---试卷请求失败---没卷子||已做完");
                            String code = result.getCode();
                            // The code string decides the notice. For "1004" the notice is held
                            // back until count exceeds 3, so count 3 stays silent and count 4
                            // notifies. "1230" is silent whatever the count. Any other failure
                            // code, including a null one, notifies at once.
                            if ("1004".equals(code)) {
                                if (count > 3) {
                                    PenLibraryInit.getInstance()
                                            .sendPenNotice(new PenNotice(5, "非本人答题卡，请核对后再作答"));
                                }
                            } else if (!"1230".equals(code)) {
                                PenLibraryInit.getInstance()
                                        .sendPenNotice(new PenNotice(5, "非本人答题卡，请核对后再作答"));
                            }
                        }
                    }

                    @Override
                    protected void error(String msg) {
                        Log.e(TAG, "error: ---" + msg);
                        // A substring match on the error text chooses between two notices: the
                        // same one used for failure codes above, or the general fetch-failed
                        // notice.
                        if (msg.contains("暂无数据")) {
                            PenLibraryInit.getInstance()
                                    .sendPenNotice(new PenNotice(5, "非本人答题卡，请核对后再作答"));
                        } else {
                            PenLibraryInit.getInstance()
                                    .sendPenNotice(new PenNotice(5, "获取试卷信息失败！"));
                        }
                    }
                });
    }

    /**
     * 下载试卷的 json 文件，解析后存入数据库
     */
    public void getPageJsonInfo_V7(List<TstudyDotInfo> dotList, String bookPage, BookData detailBean, boolean isDraw) {
        // The paper's detail field is itself a JSON string. It is parsed into PaperData, whose
        // more_work value is the address of the layout JSON downloaded next.
        PaperData paperData = PenLibraryInit.getGson().fromJson(detailBean.getDetail(), PaperData.class);
        String more_work = paperData.getMore_work();
        paperData.getVersion();
        Log.e(TAG, "getPageJsonInfo_V7: json 文件路径："+more_work);
        PenRequest.getInstanse().getUrlData(more_work, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    // A null response or body falls through. Nothing is saved, no notice is sent
                    // and isRequestExamPaperInfo is left as it is.
                    if (null != response && null != response.body()) {
                        // Reading the body with string() is the call that can throw the
                        // IOException handled in the catch block below.
                        String json_V7 = response.body().string();
                        NewPaperMarkBean newPaperMarkBean = PenLibraryInit.getGson().fromJson(json_V7, NewPaperMarkBean.class);
                        List<PaperMark> paperMarkList = newPaperMarkBean.getPaperMark();
                        List<NewTsdBookData> newTsdBookDataArrayList = new ArrayList<>();

                        TreeSet<NewWorkInfo> newWorkInfoTreeSet = new TreeSet<>((o1, o2) -> o1.getWorkId().compareTo(o2.getWorkId()));

                        //保存一份数据到数据库中
                        for (int i = 0; i < paperMarkList.size(); i++) {
                            PaperMark paperMark = paperMarkList.get(i);
                            Info info = paperMark.getInfo();
                            List<Info.Area> area = info.getArea();
                            if (area != null) {
                                for (int m = 0; m < area.size(); m++) {
                                    Info.Area currentArea = area.get(m);

                                    // The paper-level parentId wins when it is present. Otherwise
                                    // each area's own workId is used, so with no parentId and
                                    // workId "w1" the row gets parentId "w1" and WorkId_ParentId
                                    // "w1_w1".
                                    String parentId = paperData.getParentId();
                                    if (TextUtils.isEmpty(parentId)) {
                                        //若没有，则使用默认的 workId代替
                                        parentId = currentArea.getWorkId();
                                    }

                                    NewTsdBookData newTsdBookData = new NewTsdBookData();
                                    // Row key in the form pageNum_workId; page 3 with work "w1"
                                    // gives "3_w1".
                                    newTsdBookData.setBook_Id(paperMark.getPageNum() + "_" + currentArea.getWorkId());
                                    newTsdBookData.setStuId(Constant.stuId);
                                    newTsdBookData.setWorkId(currentArea.getWorkId());
                                    // A pen source of 0 from the server is replaced by
                                    // Constant.PEN_TYPE_TSTUDY. The work rows below apply the same
                                    // rule.
                                    newTsdBookData.setPenSource(detailBean.getPenSource() == 0 ? Constant.PEN_TYPE_TSTUDY : detailBean.getPenSource());
                                    newTsdBookData.setPenSourceName(Constant.penSourceName);
                                    newTsdBookData.setEndTime(detailBean.getEndTime());
                                    newTsdBookData.setType(detailBean.getType());
                                    newTsdBookData.setTheme(detailBean.getTheme());
                                    newTsdBookData.setExamType(detailBean.getExamType());


                                    newTsdBookData.setParentId(parentId);
                                    newTsdBookData.setWorkId_ParentId(currentArea.getWorkId() + "_" + parentId);

                                    newTsdBookData.setTitle(detailBean.getTitle());

                                    newTsdBookData.setSubName(detailBean.getSubName());
                                    newTsdBookData.setAddTime(detailBean.getAddTime());

                                    //这里是存的全部为 pageNum
                                    newTsdBookData.setBookPage(paperMark.getPageNum());

                                    newTsdBookData.setInfo(paperMark.getInfo());

                                    boolean isMoreClass = false;
                                    // The flag comes from that page's own area count. Two or more
                                    // areas mark it as multi-class and one area as single-class.
                                    // Inside this loop the list has at least one entry, so the
                                    // zero case cannot occur here.
                                    if (paperMark.getInfo().getArea().size() >= 2) {
                                        //多课时
                                        isMoreClass = true;
                                    } else {
                                        //单课时
                                        isMoreClass = false;
                                    }
                                    Log.e(TAG, "onResponse: ---插入数据库："+isMoreClass);
                                    newTsdBookData.setMoreClass(isMoreClass);


                                    newTsdBookDataArrayList.add(newTsdBookData);


                                }
                            }
                        }
                        Log.e(TAG, "onResponse:  循环结束：" + newTsdBookDataArrayList.size()
                                + "  " + PenLibraryInit.getGson().toJson(newTsdBookDataArrayList)
                        );
                        if (newTsdBookDataArrayList.size() != 0) {
                            // All page rows are written in one insert-or-replace transaction, and
                            // only when there is at least one row.
                            PenLibraryInit.getInstance().getDbManager().getDaoSession().getNewTsdBookDataDao().insertOrReplaceInTx(newTsdBookDataArrayList);

                        }

                        // Second pass: the layout's workInfo entries become NewWorkInfo rows. The
                        // name falls back to the paper title and the parentId falls back to the
                        // workId, as for the page rows.
                        List<NewPaperMarkBean.WorkInfo> workInfoList = newPaperMarkBean.getWorkInfo();

                        List<NewWorkInfo> newWorkInfoList = new ArrayList<>();
                        if (workInfoList != null) {
                            for (int i = 0; i < workInfoList.size(); i++) {

                                NewPaperMarkBean.WorkInfo info = workInfoList.get(i);
                                String name = info.getName();
                                String parentId = info.getParentId();
                                String workId = info.getWorkId();


                                if (TextUtils.isEmpty(name)) {
                                    //使用试卷标题
                                    name = detailBean.getTitle();
                                }


                                if (TextUtils.isEmpty(parentId)) {
                                    parentId = info.getWorkId();
                                }



                                // Looks up an existing row under the same workId_parentId key, so
                                // that the flags read below survive a fresh download of the
                                // layout.
                                NewWorkInfo newWorkInfo = PenLibraryInit.getInstance().getDbManager().findByWorkIdAndStuId(Constant.stuId, workId, workId + "_" + parentId);


                                boolean is_show_commit_record = false;
                                int statu = NewWorkInfo.STATUS_UNCOMMIT;


                                //已有记录时沿用原来的显示状态和提交状态
                                if (newWorkInfo != null) {
                                    is_show_commit_record = newWorkInfo.getIsShowCommitRecord();
                                    statu = newWorkInfo.getCommitStatus();
                                }

                                NewWorkInfo newWorkInfo1 = new NewWorkInfo();
                                newWorkInfo1.setStuId(Constant.stuId);
                                newWorkInfo1.setWorkId(workId);
                                newWorkInfo1.setParentId(parentId);
                                newWorkInfo1.setWorkId_parentId(workId + "_" + parentId);
                                newWorkInfo1.setName(name);
                                newWorkInfo1.setMark(info.getMark());
                                newWorkInfo1.setAddTime(detailBean.getAddTime());
                                newWorkInfo1.setPenSource(detailBean.getPenSource() == 0 ? Constant.PEN_TYPE_TSTUDY : detailBean.getPenSource());
                                newWorkInfo1.setSubName(detailBean.getSubName());
                                newWorkInfo1.setCommitStatus(statu);
                                newWorkInfo1.setIsShowCommitRecord(is_show_commit_record);
                                // The month field receives the current time in milliseconds, not a
                                // month number.
                                newWorkInfo1.setMonth(System.currentTimeMillis());

                                newWorkInfoList.add(newWorkInfo1);



                            }
                        }
                        Log.e(TAG, "onResponse: newWorkInfoList--"+PenLibraryInit.getGson().toJson(newWorkInfoList));

                        if (newWorkInfoList.size() != 0) {
                            // Work rows are saved in one transaction. Everything after this,
                            // including dot checking and the refresh, runs only when at least one
                            // work row was built.
                            PenLibraryInit.getInstance().getDbManager().getDaoSession().getNewWorkInfoDao().insertOrReplaceInTx(newWorkInfoList);
                            // 先从数据库中查询出来

                            NewTsdBookData newTsdBookData = PenLibraryInit.getInstance()
                                    .getDbManager()
                                    .findByBookPageAndStuId(Constant.stuId, bookPage);

                            // The page is read again by the bookPage argument. If no row is stored
                            // under that key, dot checking is skipped, but the refresh below still
                            // fires.
                            if (null != newTsdBookData) {


                                Info info = newTsdBookData.getInfo();
                                List<Info.Cmt_area> cmt_area = info.getCmt_area();
                                List<Info.Area> area = info.getArea();


                                // Area detection runs first. It flags the matching work for
                                // display, stores the dots in that work's file and may set a dot's
                                // state to -26, all before the commit-box check runs on the same
                                // list.
                                judgeTrajectoryWhereArea(dotList, area, newTsdBookData);
                                String workId = judgeTrajectoryWhereCommitArea(dotList, cmt_area, newTsdBookData, bookPage);


                                // A hit on a commit box only sends notice 12, and only when isDraw
                                // is false; with isDraw true nothing is sent. No upload is started
                                // from here.
                                if (workId != null) {
                                    if (!isDraw) {
                                        Log.e(TAG, "onResponse: 首次落笔：落在提交区域，执行提交逻辑");
                                        PenLibraryInit.getInstance().sendPenNotice(new PenNotice(12, "请作答后，再进行提交！"));
                                    }
                                }
                            }


                            Log.e(TAG, "作业提交记录：请求接口后，更新作业提交记录");

                            // onBookRefresh is called with null after the work rows are saved,
                            // whether or not the page lookup above found a row.
                            PenLibraryInit.getInstance().getOnMPenListener().onBookRefresh(null);

                        }


                        // The failure notice goes out if either list is empty, even when the other
                        // list has already been saved to the database.
                        if (newTsdBookDataArrayList.size() == 0 || newWorkInfoList.size() == 0) {
                            //处理异常
                            Log.e(TAG, "onResponse: newTsdBookDataArrayList || newWorkInfoList size=0");
                            PenLibraryInit.getInstance().sendPenNotice(new PenNotice(5, "获取试卷信息失败！"));

                        }
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    //处理异常

                    Log.e(TAG, "报错信息: ----" + e.getMessage());
                    isRequestExamPaperInfo = false;
                    PenLibraryInit.getInstance().sendPenNotice(new PenNotice(5, "获取试卷信息失败！"));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // In this class, only the failure paths reset this flag.
                isRequestExamPaperInfo = false;
                Log.e(TAG, "success:data-- " + t.getMessage() + "---" + t.getLocalizedMessage());
                PenLibraryInit.getInstance().sendPenNotice(new PenNotice(5, "获取试卷信息失败！"));

            }
        });
    }

    public boolean isRequestExamPaperInfo = false;

    /**
     * 判断点落在哪个课时区域，并更新记录表中对应课时的提交标识
     */
    public void judgeTrajectoryWhereArea(List<TstudyDotInfo> dotList, List<Info.Area> area, NewTsdBookData newTsdBookData) {

        Log.e(TAG, "judgeTrajectoryWhereArea: 检测课时区域");

        boolean moreClass = newTsdBookData.getMoreClass();

        // Validates the stored layout before any dot is checked. A multi-class page needs at least
        // two areas and a single-class page exactly one. When the check fails the method returns
        // early, so savePointToFile is not called at all.
        if (moreClass) {
            //多课时


            if (area == null || area.size() < 2) {
                Log.e(TAG, "judgeTrajectoryWhereArea:  多课时分区区域异常:" + "---分区区域数： " + (area == null ? null : area.size()));
                return;
            }

        } else {
            //单课时

            if (area == null || area.size() != 1) {
                Log.e(TAG, "judgeTrajectoryWhereArea:  单课时分区区域异常:" + "---分区区域数： " + (area == null ? null : area.size()));
                return;
            }
        }


        String workId = "";


        // The first area that reaches three hits wins and later areas are not tested. With bands
        // 0–400 and 400–800, dots at y = 400 count toward the first band.
        for (int i = 0; i < area.size(); i++) {
            Info.Area currentArea = area.get(i);
            boolean isOk = checkArea(dotList, currentArea, newTsdBookData);
            if (isOk) {
                workId = currentArea.getWorkId();
                Log.e(TAG, "judgeTrajectoryWhereArea: 当前笔所在区域： " + currentArea.getStrart_h() + "-" + currentArea.getEnd_h()
                + "    workId:"+workId);
                break;
            }


        }


        //笔落在分区区域了
        //从数据库中查询出对应的workId，然后把 是否需要 作业提交弹出框的标识 置为true
        if (!TextUtils.isEmpty(workId)) {
            // The work row is found under workId_parentId, using the page row's parentId, and is
            // flagged so that its commit record is shown.
            NewWorkInfo newWorkInfo = PenLibraryInit.getInstance().getDbManager().findByWorkIdAndStuId(Constant.stuId, workId, workId + "_" + newTsdBookData.getParentId());

            if (newWorkInfo != null) {
                newWorkInfo.setIsShowCommitRecord(true);
                // These steps need at least one dot. The row takes the first dot's bookPage, and
                // any status other than committing becomes UNCOMMIT, so new strokes on a failed or
                // already submitted work put it back to uncommitted. A work that is being
                // committed keeps its status.
                if (dotList.size() > 0) {
                    newWorkInfo.setBookPage(dotList.get(0).getBookPage());
                    if (newWorkInfo.getCommitStatus() != NewWorkInfo.STATUS_COMMITINGT) {
                        newWorkInfo.setCommitStatus(NewWorkInfo.STATUS_UNCOMMIT);
                    }
                }
                PenLibraryInit.getInstance().getDbManager().insertOrUpdate(newWorkInfo);

                // The refresh fires only when the work row exists. A matched area without a row
                // changes nothing in the database.
                PenLibraryInit.getInstance().getOnMPenListener().onBookRefresh(null);
            }

        }


        //落在哪个区域，就保存到该区域对应的文件中
        savePointToFile(
                dotList, newTsdBookData, workId);

    }

    /**
     * 判断轨迹点是否落在课时区域（纵向范围）内
     */
    private boolean checkArea(List<TstudyDotInfo> dotList, Info.Area currentArea, NewTsdBookData newTsdBookData) {


        // Only the vertical band is tested. The converted x is read but not compared, and the int
        // bounds are compared with float y values.
        int start_h = currentArea.getStrart_h();
        int end_h = currentArea.getEnd_h();


        int count = 0;
        boolean isAddState = false;

        for (TstudyDotInfo dotInfo : dotList) {


            float[] floats = changeDrawDot(dotInfo, newTsdBookData.getType());
            float x = floats[0];
            float y = floats[1];

            Log.e(TAG, "checkArea: 检测课时区域---转换后 y:" + y + "【 startH："+start_h+"  endH："+end_h+" 】");


            // Both bounds are inclusive. For band 40–100 and dots with y = 10, 50, 55, 200, 60,
            // the hits are 50, 55 and 60, and the method returns true on the fifth dot.
            if (y >= start_h && y <= end_h) {

                Log.e(TAG, "checkArea: 在课时区域区域： workId: " + currentArea.getWorkId());



                count++;

                if (!isAddState) {
                    // Only the first in-band dot of each call gets state -26. This changes the
                    // caller's list, and it happens even when the call ends with fewer than three
                    // hits and returns false.
                    if (dotInfo.state != -26){
                        dotInfo.state = -26;
                    }
                    isAddState = true;
                }


                //阈值，保证点击多个点时，不会错判
                if (count >= 3) {
                    return true;
                } else {
                    continue;
                }
            }


        }


        return false;


    }

    //落在哪个区域，就保存到该区域对应的文件中
    synchronized
    private void savePointToFile(List<TstudyDotInfo> dotList, NewTsdBookData newTsdBookData, String workId) {

        // The method is synchronized on this instance, so writes made through the same DrawUtil do
        // not overlap. Any exception from the file write is logged and swallowed, so detection
        // carries on after a failed save.
        try {
            TestUtils.setDotInfo_V7(PenLibraryInit.getmActivity(), dotList, newTsdBookData, workId);
        } catch (Exception e) {
            Log.e(TAG, "isCommitArea_V7: 轨迹信息存储失败： " + e.getMessage());

        }


    }

    /**
     * 判断是否在作业提交区域，提交区域可能存在多个，返回所在提交区域的 workId
     */
    public String judgeTrajectoryWhereCommitArea(List<TstudyDotInfo> dotList, List<Info.Cmt_area> cmt_area, NewTsdBookData newTsdBookData, String bookId) {

        // A null list of commit boxes ends the check with no save and a null result.
        if (cmt_area == null) {
            Log.e(TAG, "matchFinishDot_V7:  课时提交区域异常:" + "---提交区域数： " + null);
            return null;
        }
        int count = cmt_area.size();


        boolean moreClass = newTsdBookData.getMoreClass();

        // A multi-class page needs at least one commit box. A single-class page accepts zero or
        // one. The zero-box branch below can therefore only be reached by single-class pages.
        if (moreClass) {
            //多课时
            Log.e(TAG, "matchFinishDot_V7:  多课时提交区域:" + "---提交区域数： " + cmt_area.size());
            if (count < 1) {
                Log.e(TAG, "matchFinishDot_V7:  多课时提交区域异常:" + "---提交区域数： " + cmt_area.size());
                return null;
            }
        } else {
            //单课时
            Log.e(TAG, "matchFinishDot_V7:  单课时提交区域:" + "---提交区域数： " + cmt_area.size());
            if (count > 1) {
                Log.e(TAG, "matchFinishDot_V7:  单课时提交区域异常:" + "---提交区域数： " + cmt_area.size());
                return null;
            }
        }

        // With no commit box the dots are saved to the first area's work file and null is
        // returned, so a page without a box never reports a commit.
        if (count == 0) {
            Log.e(TAG, "judgeTrajectoryWhereCommitArea: 执行分区检测判断");
            List<Info.Area> area = newTsdBookData.getInfo().getArea();
            if (area != null && area.size() > 0) {
                Info.Area area1 = area.get(0);
                String work_area = area1.getWorkId();


                savePointToFile(dotList, newTsdBookData, work_area);

                return null;


            } else {
                Log.e(TAG, "judgeTrajectoryWhereCommitArea: 执行批阅区域判断: 分区区域数据异常");
                return null;
            }


        }


        String workId = null;
        boolean isEnd = false;


        // workId is overwritten on each pass, so when a box reaches the threshold the returned id
        // belongs to that box. A loop that ends any other way returns null.
        for (int i = 0; i < count; i++) {
            Info.Cmt_area cmtArea = cmt_area.get(i);

            int correct_x = cmtArea.getCorrect_x();

            int correct_y = cmtArea.getCorrect_y();

            int correct_w = cmtArea.getCorrect_w();

            // The box is widened by 10 to the right and downward only, since x and y stay the
            // same. x = 100, y = 200, w = 50, h = 30 accepts x from 100 to 160 and y from 200 to
            // 240.
            correct_w = correct_w + 10;

            int correct_h = cmtArea.getCorrect_h();

            correct_h = correct_h + 10;

            workId = cmtArea.getWorkId();

            Log.e(TAG, "检测提交区域--" + count + "个提交框-提交区域: " + "(" + correct_x + "," + correct_y + ")，" + "(" + (correct_x + correct_w) + "," + (correct_y + correct_h) + ")   w:" + correct_w + " h:" + correct_h + "  ----workId:" + workId);


            // bookId is compared with the stored page number string. Neither value changes inside
            // the loop, so a mismatch ends the search on the first box, returns null and saves
            // nothing.
            if (!TextUtils.equals(bookId, newTsdBookData.getBookPage())) {


                //非该页

                Log.e(TAG, "matchFinishDot_V7:  非提交区域，不进行匹配： ");
                break;


            }


            //作业正在提交中则不再处理
            NewWorkInfo newWorkInfo = PenLibraryInit.getInstance().getDbManager().findByWorkIdAndStuId(Constant.stuId, workId, workId + "_" + newTsdBookData.getParentId());


            // A work that is already committing stops the search with a null result, so repeated
            // taps during an upload start nothing new.
            if (newWorkInfo != null && newWorkInfo.getCommitStatus() == NewWorkInfo.STATUS_COMMITINGT) {
                Log.e(TAG, "judgeTrajectoryWhereCommitArea: 作业提交中，请勿重新操作");
                break;
            }


            // Single-class pages save their dots here under the box's workId. Multi-class pages
            // depend on judgeTrajectoryWhereArea for saving.
            if (!moreClass) {
                //单课时  随时都存入课时文件中
                savePointToFile(dotList, newTsdBookData, workId);
            }

            //只要有一个区域满足条件即结束循环
            isEnd = checkCommitArea_V7(dotList, newTsdBookData, correct_x, correct_y, correct_w, correct_h);
            if (isEnd) {
                break;
            }
        }


        if (isEnd) {
            //满足阈值即结束
            return workId;


        } else {


            return null;

        }

    }

    /**
     * 判断轨迹点是否落在提交框内
     */
    private boolean checkCommitArea_V7(List<TstudyDotInfo> dotList, NewTsdBookData newTsdBookData, int correct_x, int correct_y, int correct_w, int correct_h) {


        int count = 0;
        boolean isAddState = false;


        for (TstudyDotInfo dotInfo : dotList) {

            float[] floats = changeDrawDot(dotInfo, newTsdBookData.getType());
            float x = floats[0];
            float y = floats[1];

            Log.e(TAG, "检测提交区域---转换后(x,y)" + ": (" + x + "," + y + ")----");

            //是否在范围内 ，
            if (x >= correct_x && x <= (correct_x + correct_w) && y >= correct_y && y <= (correct_y + correct_h)) {

                Log.e(TAG, "matchFinishDot_V7: 在提交区域");

                count++;



                if (!isAddState) {
                    if (dotInfo.state != -26){
                        dotInfo.state = -26;
                    }
                    isAddState = true;
                }


                Log.e(TAG, "检测提交区域" + "---endCount:" + count);


                //阈值，保证点击多个点时，不会错判
                if (count >= 3) {
                    return true;

                } else {
                    continue;
                }
            }


        }

        return false;


    }

    /**
     * 检测有没有 批阅区域
     */
    private void checkMakArea(List<TstudyDotInfo> dotList, NewTsdBookData newTsdBookData, String bookId) {


        // Finds the work of this page row by workId_parentId and records which teacher review
        // boxes the stroke passed through.
        NewWorkInfo newWorkInfo = PenLibraryInit.getInstance().getDbManager().findByWorkIdAndStuId(Constant.stuId, newTsdBookData.getWorkId(), newTsdBookData.getWorkId() + "_" + newTsdBookData.getParentId());


        Log.e(TAG, "checkMakArea: 查询课时信息："+ PenLibraryInit.getGson().toJson(newWorkInfo));

        if (newWorkInfo != null) {


            List<TeacherMarkArea> mark = newWorkInfo.getMark();

            //只要有批阅区域被处理，整体数据就得更新
            boolean isSameMark = false;

            for (TeacherMarkArea teacherMarkArea : mark) {

                String bookId1 = teacherMarkArea.getPageNum();


                // Only mark areas whose pageNum string equals bookId are examined; other pages are
                // skipped.
                if (!bookId1.equals(bookId)) {
                    Log.e(TAG, "checkMakArea: 跳过当前循环：pageNum: "+bookId1 + " bookId: "+ bookId );

                    continue;
                }

                List<TeacherMarkArea.TeaExam> teaExam = teacherMarkArea.getTeaExam();


                Log.e(TAG, "checkMakArea: 当前页区域：: "+ PenLibraryInit.getGson().toJson(teaExam));


                //若已经检测到了 则 直接结束了
                boolean isOk = false;

                // Each review box counts its own dots from zero. Three hits set the box's mark to
                // true and stop counting for that box, but the other boxes on the same page are
                // still tested before the page loop ends.
                for (TeacherMarkArea.TeaExam exam : teaExam) {
                    int x = exam.getX();
                    int y = exam.getY();
                    int w = exam.getW();
                    int h = exam.getH();

                    // 判断是否在范围内（int 类型）
                    int count = 0;
                    for (TstudyDotInfo dotInfo : dotList) {


                        float[] floats = changeDrawDot(dotInfo, newTsdBookData.getType());
                        float nx = floats[0];
                        float ny = floats[1];


                        Log.e(TAG, "checkMakArea ：检测批阅区域--: " + "(" + x + "," + y + ")，" + "(" + (x + w) + "," + (y + h) + ")   w:" + w + " h:" + h + "point(x,y): (" + nx + "," + ny + ")" + "  ----workId:" + newTsdBookData.getWorkId());
                        if (nx >= x && nx <= (x + w) && ny >= y && ny <= (y + h)) {

                            Log.e(TAG, "checkMakArea: 在批阅区域");

                            count++;

                            Log.e(TAG, "checkMakArea" + "---eCount:" + count);


                            //阈值，保证点击多个点时，不会错判
                            if (count >= 3) {

                                exam.setMark(true);
                                isOk = true;

                                isSameMark = true;


                                break;

                            } else {

                                exam.setMark(exam.getMark());
                                continue;
                            }


                        }


                    }
                }


                if (isOk) {
                    Log.e(TAG, "checkMakArea: 已检测到该笔所在的批阅区域，跳出页循环");

                    break;
                }


            }


            Log.e(TAG, "checkMakArea: 页遍历结束后： json:" + PenLibraryInit.getGson().toJson(mark));
            Log.e(TAG, "checkMakArea: 课时所有数据遍历结束后： json:" + PenLibraryInit.getGson().toJson(newWorkInfo));



            // The work row is saved only when at least one box reached the threshold in this call.
            if (isSameMark) {
                Log.e(TAG, "checkMakArea: 更新RN界面");


                PenLibraryInit.getInstance().getDbManager().insertOrUpdate(newWorkInfo);


            }


        }


    }

    /**
     * 组装数据并提交
     */
    public void assemblyDataAndCommit_V7(String workId, String bookPage) {

        Log.e(TAG, "assemblyDataAndCommit_V7: Constant.stuId:" + Constant.stuId + "    commitWorkId:" + workId);
        // Looks up the page row by student and bookPage. If there is none, the work keeps its
        // status and only the error notice is sent.
        NewTsdBookData newTsdBookData = PenLibraryInit.getInstance().getDbManager().findByWorkIdAndStuIdNewTsdBookData(Constant.stuId, bookPage);
        if (newTsdBookData != null) {


            // The status is set to committing before the upload starts. While it holds,
            // judgeTrajectoryWhereCommitArea stops at this work and judgeTrajectoryWhereArea does
            // not reset it to UNCOMMIT.
            upDataCommitState(workId, newTsdBookData.getParentId(), NewWorkInfo.STATUS_COMMITINGT);


            commitTrail_V7(workId, bookPage, newTsdBookData);

        } else {
            PenLibraryInit.getInstance().sendPenNotice(new PenNotice(1, mContext.getString(R.string.pen_commit_error) + ",请重新作答!"));

        }


    }


    private void commitTrail_V7(String commitWorkId, String bookPage, NewTsdBookData newTsdBookData) {

        // The trail file lies in a per-student folder: student "s1" and work "w9" give <save
        // path>s1/s1_w9.txt.
        String filePath = TestUtils.getFileSavePath_V7(PenLibraryInit.getmActivity()) + Constant.stuId + File.separator;
        String fileName = Constant.stuId + "_" + commitWorkId + ".txt";

        Log.e(TAG, "commitTrail: 原文件路径：" + new File(filePath + fileName).getAbsolutePath());


        String zipFileString = FileZonversionZipUtil.generateFile_V7(mContext, Constant.stuId, commitWorkId, filePath + fileName);


        // When zipping fails, generateFile_V7 has sent the notice; no upload is made and the
        // work is marked failed (status 3).
        if (!TextUtils.isEmpty(zipFileString)) {
            File file = new File(zipFileString);
            Log.e(TAG, "commitTrail: ----压缩文件地址" + zipFileString);
            PenRequest.getInstanse().commitPicture(file, new RetrofitService.CallPlaintext<ImageUploadResult>(ImageUploadResult.class) {
                @Override
                protected void error(String msg) {
                    Log.e(TAG, "commitTrail：error: ==============" + msg);
                    // The zip is deleted whether the upload fails or succeeds. The text trail
                    // stays on disk after a failure and is deleted only when commitWork_V7
                    // succeeds.
                    FileZonversionZipUtil.delete(zipFileString);
                    upDataCommitState(commitWorkId, newTsdBookData.getParentId(), NewWorkInfo.STATUS_COMMIT_FAILE);
                    //发送提交失败的通知
                    PenLibraryInit.getInstance().sendPenNotice(new PenNotice(1, mContext.getString(R.string.pen_commit_error) + ",请重新提交!"));
                }

                @Override
                protected void result(ImageUploadResult imageUploadResult) {

                    // The address returned by the upload becomes the work's submission; no check
                    // is made that getData() is present.
                    String fullPath = imageUploadResult.getData().getFullPath();
                    FileZonversionZipUtil.delete(zipFileString);
                    Log.e(TAG, "commitTrail: ----网络文件地址" + fullPath);
                    commitWork_V7(fullPath, commitWorkId, bookPage, newTsdBookData);
                }
            });
        } else {
            upDataCommitState(commitWorkId, newTsdBookData.getParentId(), NewWorkInfo.STATUS_COMMIT_FAILE);
        }


    }

    private void commitWork_V7(String fullPath, String commitWorkId, String bookPage, NewTsdBookData newTsdBookData) {
        // Submits the uploaded address together with the student, the page, the page row's pen
        // source and the work id.
        PenRequest.getInstanse()
                .uploadPenWork(fullPath, Constant.stuId,
                        bookPage,
                        newTsdBookData.getPenSource(),
                        commitWorkId,
                        new RetrofitService.CallResult<ResultBean>(ResultBean.class) {
                            @Override
                            protected void success(ResultBean data) {

                                if (data.isSuccess()) {
                                    //提交成功

                                    PenLibraryInit.getInstance().sendPenNotice(new PenNotice(6, "提交成功"));

                                    PenLibraryInit.getInstance().sendPenNotice(new PenNotice(2, "获取离线数据结束"));


                                    // The status is set to success first, because the returned row
                                    // supplies the parentId. All work rows under that parentId for
                                    // this student are then removed, and the row just updated is
                                    // among them.
                                    NewWorkInfo info = upDataCommitState(commitWorkId, newTsdBookData.getParentId(), NewWorkInfo.STATUS_COMMIT_SUCCESS);


                                    if (info != null) {
                                        String parentId = info.getParentId();

                                        Log.e(TAG, "success: 删除该 parentId 下的课时信息: "+parentId);

                                        PenLibraryInit.getInstance().getDbManager().findByParentIdAndStuIdRemoveNewWorkInfo(Constant.stuId, parentId);


                                    }

                                    String filePath = TestUtils.getFileSavePath_V7(PenLibraryInit.getmActivity()) + Constant.stuId + File.separator;
                                    String fileName = Constant.stuId + "_" + commitWorkId + ".txt";
                                    // The local trail is removed only after the server accepts the
                                    // work, using the same path built in commitTrail_V7.
                                    FileZonversionZipUtil.delete(filePath + fileName);


                                } else {

                                    upDataCommitState(commitWorkId, newTsdBookData.getParentId(), NewWorkInfo.STATUS_COMMIT_FAILE);


                                    String code = data.getCode();
                                    // Code "1231" sends a single notice. Any other refusal sends
                                    // notices 1 and 7, both carrying the workId.
                                    if ("1231".equals(code)) {
                                        PenLibraryInit.getInstance().sendPenNotice(new PenNotice(1, mContext.getString(R.string.commit_error)));


                                    } else {
                                        PenLibraryInit.getInstance().sendPenNotice(new PenNotice(1, mContext.getString(R.string.pen_commit_error), "workId:" + commitWorkId));
                                        PenLibraryInit.getInstance().sendPenNotice(new PenNotice(7, mContext.getString(R.string.pen_commit_error), "workId:" + commitWorkId));

                                    }


                                }


                            }

                            @Override
                            protected void error(String msg) {

                                upDataCommitState(commitWorkId, newTsdBookData.getParentId(), NewWorkInfo.STATUS_COMMIT_FAILE);


                                PenLibraryInit.getInstance().sendPenNotice(new PenNotice(1, mContext.getString(R.string.pen_commit_error) + ",网络异常"));


                            }
                        });

    }

    private NewWorkInfo upDataCommitState(String workId, String parentId, int commitStatus) {

        // Finds the work by student and workId_parentId, stamps the new status and the current
        // time, saves it and refreshes the listener.
        NewWorkInfo info = PenLibraryInit.getInstance().getDbManager().findByWorkIdAndStuId(Constant.stuId, workId, workId + "_" + parentId);
        if (info != null) {
            info.setCommitStatus(commitStatus);
            info.setMonth(System.currentTimeMillis());

            PenLibraryInit.getInstance().getDbManager().insertOrUpdate(info);

            PenLibraryInit.getInstance().getOnMPenListener().onBookRefresh(null);

            return info;
        }
        // When the row is missing, nothing is written, no refresh fires and null is returned,
        // which callers such as commitWork_V7 check for.
        return null;

    }

    /**
     * 检测是否已批阅
     */
    public boolean checkIsMark(String commitWorkId) {

        // This lookup uses the two-argument form, keyed by student and workId only, without a
        // parentId.
        NewWorkInfo newWorkInfo = PenLibraryInit.getInstance().getDbManager().findByWorkIdAndStuId(Constant.stuId, commitWorkId);


        // The result is the AND of every review box's mark: marks true, false, true give false. A
        // missing row, or a row with no mark areas or boxes, gives true.
        boolean isOk = true;

        //查询数据
        if (newWorkInfo != null) {


            List<TeacherMarkArea> mark = newWorkInfo.getMark();

            if (mark != null && mark.size() > 0) {
                for (TeacherMarkArea teacherMarkArea : mark) {


                    List<TeacherMarkArea.TeaExam> teaExam = teacherMarkArea.getTeaExam();


                    if (teaExam != null && teaExam.size() > 0) {
                        for (TeacherMarkArea.TeaExam exam : teaExam) {
                            boolean mark1 = exam.getMark();


                            isOk = isOk && mark1;


                        }
                    }


                }
            }


        } else {
            //数据库查询异常

            Log.e(TAG, "checkIsMark: 数据查询失败");

        }


        return isOk;


    }

    /**
     * Scales a raw pen coordinate to the drawing size that TstudyDrawUtil returns for the page
     * type. With a size of {1584, 1120}, the landscape branch gives scale 0.2 on both axes, so raw
     * (5000, 3000) becomes (1000, 600).
     */
    public float[] changeDrawDot(TstudyDotInfo dotInfo, int howtype) {
        //画布比例
        int[] drawHuiZhiXYMap = TstudyDrawUtil.getDrawHuiZhiXYMap(howtype);
        int dHUIzhiX = drawHuiZhiXYMap[0];
        int dHUIzhiY = drawHuiZhiXYMap[1];

        float nX = dotInfo.nX;
        float nY = dotInfo.nY;

        float curX = nX;
        float curY = nY;

        float scale_x, scale_y;

        //横版与竖版纸张的换算比例不同
        if (dHUIzhiX > dHUIzhiY) {
            scale_x = dHUIzhiX / 7920f;
            scale_y = dHUIzhiY / 5600f;
        } else {
            scale_x = dHUIzhiX / 5600f;
            scale_y = dHUIzhiY / 7920f;
        }
        curX = nX * scale_x;
        curY = nY * scale_y;

        float[] floats = {curX,curY};

        return floats;

    }


    public BookData searchData(String stuId, String bookId) {
        // Plain database lookup by student and page; it returns null when nothing is stored.
        BookData bookData = PenLibraryInit.getInstance().getDbManager().findByBookId(stuId, bookId);
        return bookData;
    }

    public BookData getBookData(String bookPage, int count, boolean isDraw) {

        // Returns the stored page if there is one. Otherwise it creates a placeholder, saves it
        // and starts the request that fills it in.
        BookData bookData = searchData(Constant.stuId, bookPage);


        if (bookData == null) {
            bookData = new BookData();
            bookData.setStuId(Constant.stuId);
            bookData.setPenSource(Constant.penType);
            bookData.setPenSourceName(Constant.penSourceName);
            bookData.setBookPage(bookPage);

            bookData.setMyStartTime(System.currentTimeMillis());
            bookData.setMyEndTime(System.currentTimeMillis());

            // The placeholder starts as UNREQUEST, with start and end times each set to the
            // current time, and is saved before the request begins.
            bookData.setCommitStatus(NewWorkInfo.STATUS_UNREQUEST);
            LogUtil.e("流程测试", "初始化：STATUS_UNREQUEST___" + bookPage);


            PenLibraryInit.getInstance().getDbManager().insertOrUpdate(bookData);

            // The caller gets the placeholder at once. The request callback later fills in this
            // same object, so the caller's reference sees the server fields only after success.
            request(bookData, Constant.stuId, bookPage, count, isDraw);
        }
        return bookData;
    }

    public synchronized void request(final BookData bookData1, String stuId, String pageBook, int count, boolean isDraw) {

        PenRequest.getInstanse().getPaveMainById(stuId, pageBook, new RetrofitService.CallResult<ResultDataBean>(ResultDataBean.class) {
            @Override
            protected void success(ResultDataBean beans) {

                if (beans.isSuccess()) {
                    BookData bookData = beans.getData();


                    Log.e(TAG, "success:00000000000000000" + bookData.toString());

                    // Server fields are copied onto the caller's object rather than replacing it,
                    // and the status moves to UNCOMMIT.
                    bookData1.setCommitStatus(NewWorkInfo.STATUS_UNCOMMIT);
                    bookData1.setStuId(Constant.stuId);
                    bookData1.setWorkId(bookData.getWorkId());
                    bookData1.setEndTime(bookData.getEndTime());
                    bookData1.setPdf(bookData.getPdf());
                    bookData1.setDetail(bookData.getDetail());
                    bookData1.setAddTime(bookData.getAddTime());
                    bookData1.setType(bookData.getType());
                    bookData1.setPageInfo(bookData.getPageInfo());
                    bookData1.setBookPage(bookData.getBookPage());
                    bookData1.setSubName(bookData.getSubName());
                    bookData1.setTheme(bookData.getTheme());
                    bookData1.setExamType(bookData.getExamType());
                    bookData1.setPaperId(bookData.getPaperId());
                    bookData1.setTitle(bookData.getTitle());
                    if (bookData1 != null) {
                        Log.e(TAG, "success:11111111111111111111 " + bookData1.toString());
                    } else {
                        Log.e(TAG, "success:2222222222222222222 bookData1=null");

                    }

                    // pageInfo lists the paper's pages: "3,4" gives pages "3" and "4", and "5"
                    // gives just "5". A null value skips the clearing step.
                    String pageInfo = bookData1.getPageInfo();
                    String[] split = null;
                    if (pageInfo != null) {
                        if (pageInfo.contains(",")) {
                            split = pageInfo.split(",");
                        } else {
                            split = new String[]{pageInfo};
                        }
                    }

                    if (split != null) {
                        int length = split.length;
                        for (int i = 0; i < length; i++) {
                            String str = split[i];
                            Log.e(TAG, "success: ----------清空该试卷---------" + str);
                            // Each listed page is cleared before the merged record is inserted
                            // below, so the fresh record is written after the clearing loop.
                            PenLibraryInit.getInstance().getDbManager().removeBookById_BP(Constant.stuId, str);
                        }
                    }

                    // The record is saved, then refreshRecord mirrors title, status and time into
                    // the record table and notifies the listener.
                    PenLibraryInit.getInstance().getDbManager().insertOrUpdate(bookData1);
                    refreshRecord(bookData1);
                } else {

                    //清空数据库中当前stuId 下的该 BOOKPAGE下的所有信息
                    PenLibraryInit.getInstance().getDbManager().removeBookById(stuId, pageBook);
                    PenLibraryInit.getInstance().getDbManager().removeTsdDotInfoById(stuId, pageBook);


                    String code = beans.getCode();
                    if ("1004".equals(code)) {
                        if (count > 3) {
                            Log.e(TAG, "error: ----------2222--size==>" + count);
                            PenLibraryInit.getInstance().sendPenNotice(new PenNotice(5, "非本人答题卡，请核对后作答"));
                        }

                    }

                }


            }

            @Override
            protected void error(String msg) {

                // A network or server error also clears the page's book and dot rows. A notice is
                // sent only when the text contains the no-data phrase.
                if (msg.contains("暂无数据")) {
                    Log.e(TAG, "error: ----------1111--");
                    PenLibraryInit.getInstance().sendPenNotice(new PenNotice(5, "非本人答题卡，请核对后作答"));
                }

                PenLibraryInit.getInstance().getDbManager().removeBookById(stuId, pageBook);
                PenLibraryInit.getInstance().getDbManager().removeTsdDotInfoById(stuId, pageBook);


            }
        });

    }



    /**
     * 把轨迹点拼成字符串保存到文件，并记录文件路径
     */
    protected BookData setDotInfo(List<Dot> dotlist, BookData bookData) {

        // The trail text is the pen source name, an underscore, and then one JSON object per dot
        // with no separator, for example name_{...}{...}.
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.penSourceName + "_");


        DotBean dotBean = new DotBean();
        // One DotBean is reused for all dots. This works because each dot is serialized into the
        // builder before the next one overwrites the bean.
        for (Dot dot : dotlist) {
            if (dot instanceof TstudyDotInfo) {
                TstudyDotInfo tstudyDotInfo = (TstudyDotInfo) dot;
                dotBean.setbP(tstudyDotInfo.bookPage);
                dotBean.setFc(tstudyDotInfo.nForce);
                dotBean.setnX(tstudyDotInfo.nX);
                dotBean.setnY(tstudyDotInfo.nY);
                dotBean.setSt(tstudyDotInfo.state);
                dotBean.setTm(tstudyDotInfo.time);
            } else if (dot instanceof DotInfo) {
                DotInfo dotInfo = (DotInfo) dot;
                dotBean.setbP(dotInfo.getBookPage());
                dotBean.setFc(dotInfo.getForce());
                // tqlGetDotXY is called once for x and once for y, and each call builds its own
                // array.
                dotBean.setnX(tqlGetDotXY(dotInfo)[0]);
                dotBean.setnY(tqlGetDotXY(dotInfo)[1]);
                // The pen's dot type is turned into a state value: down gives -26, up gives -25
                // and move gives -114. Any other type keeps the state left from the previous dot.
                if (com.tqltech.tqlpencomm.Dot.DotType.PEN_DOWN.equals(dotInfo.getType())) {
                    dotBean.setSt(-26);
                } else if (com.tqltech.tqlpencomm.Dot.DotType.PEN_UP.equals(dotInfo.getType())) {
                    dotBean.setSt(-25);
                } else if (com.tqltech.tqlpencomm.Dot.DotType.PEN_MOVE.equals(dotInfo.getType())) {
                    dotBean.setSt(-114);
                }
                dotBean.setTm(dotInfo.timelong);
            }

            sb.append(PenLibraryInit.getGson().toJson(dotBean));


        }

        String dots = sb.toString();
        // saveTrail returns the file path, which is stored in dotInfo and saved. The same BookData
        // is returned.
        String trailPath = BookUtil.saveTrail(mContext, dots, bookData.getWorkId());
        bookData.setDotInfo(trailPath);
        PenLibraryInit.getInstance().getDbManager().insertOrUpdate(bookData);
        return bookData;
    }

    public void commitTrail(BookData bookData) {
        String json = bookData.getDotInfo();
        // dotInfo is expected to hold the local trail path written by setDotInfo. An empty value
        // fails the work without trying to zip.
        if (TextUtils.isEmpty(json)) {
            bookData.setCommitStatus(NewWorkInfo.STATUS_COMMIT_FAILE);
            PenLibraryInit.getInstance().getDbManager().insertOrUpdate(bookData);
            PenLibraryInit.getInstance().sendPenNotice(new PenNotice(1, mContext.getString(R.string.pen_commit_error) + ",轨迹文件为空"));

            refreshRecord(bookData);
        } else {
            Log.e(TAG, "commitTrail: ----源文件地址" + bookData.getDotInfo());
            String zipFileString = FileZonversionZipUtil.generateFile(mContext, bookData.getStuId(), bookData.getWorkId(), bookData.getDotInfo());
            Log.e(TAG, "commitTrail: ----压缩文件地址" + zipFileString);
            // When zipping fails, generateFile has sent the notice and the work is marked failed.
            if (zipFileString == null) {
                bookData.setCommitStatus(NewWorkInfo.STATUS_COMMIT_FAILE);
                PenLibraryInit.getInstance().getDbManager().insertOrUpdate(bookData);
                refreshRecord(bookData);
                return;
            }
            File file = new File(zipFileString);
            PenRequest.getInstanse().commitPicture(file, new RetrofitService.CallPlaintext<ImageUploadResult>(ImageUploadResult.class) {
                @Override
                protected void error(String msg) {
                    Log.e(TAG, "error: 轨迹上传失败====" + msg);

                    bookData.setCommitStatus(NewWorkInfo.STATUS_COMMIT_FAILE);
                    PenLibraryInit.getInstance().getDbManager().insertOrUpdate(bookData);
                    PenLibraryInit.getInstance().sendPenNotice(new PenNotice(1, mContext.getString(R.string.pen_commit_error) + ",请重新提交!"));

                    refreshRecord(bookData);
                }

                @Override
                protected void result(ImageUploadResult imageUploadResult) {
                    // Order on success: notice, delete the zip, swap dotInfo from the local path
                    // to the remote address, then submit. commit persists the swapped value in
                    // each of its outcomes.
                    PenLibraryInit.getInstance().sendPenNotice(new PenNotice(2, "获取离线数据结束"));
                    String fullPath = imageUploadResult.getData().getFullPath();
                    Log.e(TAG, "commitTrail: ----网络文件地址" + fullPath);
                    FileZonversionZipUtil.delete(zipFileString);
                    // getStartPath only sets dotInfo on the object; commit then submits the work
                    // with that address.
                    getStartPath(bookData, fullPath);
                    commit(bookData);
                }
            });

        }

    }

    private void getStartPath(BookData bookData, String imgSavePath) {
        Log.e(TAG, "commitTrail: --拼接后的--网络文件地址" + imgSavePath);

        bookData.setDotInfo(imgSavePath);
    }


    /**
     * The record row is keyed by the BookData id. An existing row is updated in place and a
     * missing one is inserted; either way the listener receives the row.
     */
    private RecordBookData refreshRecord(BookData bookData1) {
        RecordBookData recordBookData = PenLibraryInit.getInstance().getDbManager().findRecord(bookData1.getId());
        if (recordBookData != null) {
            recordBookData.setBookPage(bookData1.getBookPage());
            recordBookData.setTitle(bookData1.getTitle());
            recordBookData.setCommitStatus(bookData1.getCommitStatus());
            recordBookData.setMonth(bookData1.getMyEndTime());
            recordBookData.setSubName(bookData1.getSubName());
            PenLibraryInit.getInstance().getDbManager().insertOrUpdate(recordBookData);
        } else {
            recordBookData = new RecordBookData(bookData1.getId(), bookData1.getStuId(), bookData1.getBookPage(), bookData1.getTitle(), bookData1.getCommitStatus(), bookData1.getMyEndTime(), bookData1.getSubName());
            PenLibraryInit.getInstance().getDbManager().insert(recordBookData);

        }
        PenLibraryInit.getInstance().getOnMPenListener().onBookRefresh(recordBookData);
        return recordBookData;
    }

    private void commit(BookData bookData) {
        // Submits the address now held in dotInfo, together with the student, page, pen source and
        // work id.
        PenRequest.getInstanse()
                .uploadPenWork(bookData.getDotInfo(), bookData.getStuId(), bookData.getBookPage(), bookData.getPenSource(), bookData.getWorkId(),
                        new RetrofitService.CallResult<ResultBean>(ResultBean.class) {
                            @Override
                            protected void success(ResultBean data) {

                                if (data.isSuccess()) {
                                    bookData.setCommitStatus(NewWorkInfo.STATUS_COMMIT_SUCCESS);
                                    PenLibraryInit.getInstance().getDbManager().insertOrUpdate(bookData);
                                    refreshRecord(bookData);
                                    PenLibraryInit.getInstance().sendPenNotice(new PenNotice(6, "提交成功"));
                                    PenLibraryInit.getInstance().sendPenNotice(new PenNotice(2, "获取离线数据结束"));

                                    // On success the local folder stuId/workId is deleted and the
                                    // dot rows of every page in pageInfo are removed.
                                    FileZonversionZipUtil.deleteDir(BookUtil.getFileSavePath(mContext, bookData.getStuId() + "/" + bookData.getWorkId()));
                                    clearDot(bookData);


                                } else {
                                    String code = data.getCode();
                                    if ("1231".equals(code)) {
                                        // Code "1231" removes the book and its record row instead
                                        // of marking the work failed, so refreshRecord is not
                                        // called on this branch.
                                        PenLibraryInit.getInstance().getDbManager().removeBookById(bookData.getStuId(), bookData.getBookPage());
                                        PenLibraryInit.getInstance().getDbManager().removeRecordBook(bookData.getId());
                                        PenLibraryInit.getInstance().sendPenNotice(new PenNotice(1, mContext.getString(R.string.commit_error)));
                                        clearDot(bookData);

                                    } else {
                                        bookData.setCommitStatus(NewWorkInfo.STATUS_COMMIT_FAILE);
                                        PenLibraryInit.getInstance().getDbManager().insertOrUpdate(bookData);

                                        refreshRecord(bookData);

                                        PenLibraryInit.getInstance().sendPenNotice(new PenNotice(1, mContext.getString(R.string.pen_commit_error), bookData));
                                        PenLibraryInit.getInstance().sendPenNotice(new PenNotice(7, mContext.getString(R.string.pen_commit_error), bookData));

                                    }

                                }
                                // The finished-view entry is dropped after any server answer,
                                // success or refusal, using the stuId-bookPage key.
                                String key = bookData.getStuId() + "-" + bookData.getBookPage();
                                clearEndDrawView(key);

                            }

                            @Override
                            protected void error(String msg) {
                                // Saving the failed status is guarded so that a database exception
                                // cannot stop the notices below. No refreshRecord call is made on
                                // this path.
                                try {
                                    bookData.setCommitStatus(NewWorkInfo.STATUS_COMMIT_FAILE);
                                    PenLibraryInit.getInstance().getDbManager().insertOrUpdate(bookData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                PenLibraryInit.getInstance().sendPenNotice(new PenNotice(1, mContext.getString(R.string.pen_commit_error) + ",网络异常", bookData));
                                PenLibraryInit.getInstance().sendPenNotice(new PenNotice(7, mContext.getString(R.string.pen_commit_error) + ",网络异常", bookData));

                                String key = bookData.getStuId() + "-" + bookData.getBookPage();
                                clearEndDrawView(key);


                            }
                        });

    }

    private void clearDot(BookData bookData1) {
        // Splits pageInfo as request does. Java's split drops trailing empties, so "3,4," still
        // gives "3" and "4".
        String pageInfo = bookData1.getPageInfo();
        String[] split = null;
        if (pageInfo != null) {
            if (pageInfo.contains(",")) {
                split = pageInfo.split(",");
            } else {
                split = new String[]{pageInfo};
            }
        }

        if (split == null) {
            return;
        }
        int length = split.length;
        for (int i = 0; i < length; i++) {
            String str = split[i];
            PenLibraryInit.getInstance().getDbManager().removeTsdDotInfoById(bookData1.getStuId(), str);
        }
    }

    private float[] tqlGetDotXY(DotInfo dotInfo) {
        // Joins each whole coordinate with its fraction given in hundredths: x = 12 and fx = 35
        // give 12.35.
        return new float[]{dotInfo.x + (float) (dotInfo.fx / 100.0), dotInfo.y + (float) (dotInfo.fy / 100.0)};
    }

    public void clearDrawView(String key) {
        // Removing a key that is absent would leave the map unchanged too, so the check only
        // avoids a needless call.
        if (drawViewMap.containsKey(key)) {
            drawViewMap.remove(key);
        }
    }

    public void clearEndDrawView(String key) {
        if (endDrawViewMap.containsKey(key)) {
            endDrawViewMap.remove(key);
        }
    }


    /**
     * 清空所有view
     */

    public void clearAll() {
        // Both maps are emptied in place; the null checks only guard against the fields having
        // been set to null.
        if (endDrawViewMap != null)
            endDrawViewMap.clear();
        if (drawViewMap != null)
            drawViewMap.clear();
    }

    public int[] getViewXY(int type) {
        // The size is read from the pen init utility's map by page type. An unknown type falls
        // back to {1240, 1754}.
        int[] ints = PenLibraryInit.getInstance().getPenInitUtils().getDrawXYMap().get(type);
        if (ints == null) {
            ints = new int[]{1240, 1754};
        }
        return ints;
    }


    /**
     * Hooks each subclass implements for its own Dot type; none of the methods in this class calls
     * them.
     */
    protected abstract void dotManager(List<Dot> dots, String bookId, boolean isDraw);

    public abstract void assemblyDataAndCommit(String bookId, String commitBookId, boolean isDraw);

    public abstract void compareDot(Dot dot, boolean isDraw);

    public abstract void compareDot(CoordinateInfo coordinateInfo, boolean isDraw);

    public abstract void sqlProcess(String bookId, boolean isDraw);

    protected abstract void drawDot(Dot dot, int type);

    protected abstract boolean matchFinishDot(List<Dot> dots, String finishBookId, String commitBookId, boolean isDraw);


    private void getStartPath() {


    }


}
