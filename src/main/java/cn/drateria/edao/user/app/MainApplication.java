/*
 * Holds process-wide state that screens read and write through this one Application object: the
 * signed-in user, the chosen family doctor, the session id, a pending order, update info and a few
 * flags. On creation it starts the push service and creates the question and chat database
 * helpers, so their getters return non-null only after onCreate. The user and the family doctor
 * load lazily from their keepers on first read. Every set writes them back through to the keepers,
 * keeping the memory and stored copies in step.
 */
package cn.drateria.edao.user.app;

import android.app.Application;
import android.content.Intent;

import cn.drateria.edao.user.db.ChatInfoHelper;
import cn.drateria.edao.user.db.FamilyDoctorInfoKeeper;
import cn.drateria.edao.user.db.QuestionsInfroHelper;
import cn.drateria.edao.user.db.UserInfoKeeper;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.OrderinfoModel;
import cn.drateria.edao.user.entity.UserInfoModel;

import com.sellavo.library.widget.dialog.UpdateModel;

public class MainApplication extends Application {

    public String WX_CODE = null;
    public boolean paySuccess = false;
    /**
     * Because it is static, this flag belongs to the class rather than to the Application
     * instance.
     */
    public static boolean serviceRun=false;
    private UserInfoModel userInfoModel;
    private UpdateModel updateModel = null;
    private DoctorInfoModel familydoctor = null;
    private String sessionId;
    private ChatInfoHelper chatInfoHelper ;
    private QuestionsInfroHelper questionsInfroHelper ;
    private OrderinfoModel orderinfoModel;
    private boolean reLoading;
    private boolean ischangedFamilydoctor;

    public OrderinfoModel getOrderinfoModel() {
        return orderinfoModel;
    }

    public void setOrderinfoModel(OrderinfoModel orderinfoModel) {
        this.orderinfoModel = orderinfoModel;
    }

    public boolean isReLoading() {
        return reLoading;
    }

    public void setReLoading(boolean reLoading) {
        this.reLoading = reLoading;
    }

    public boolean ischangedFamilydoctor() {
        return ischangedFamilydoctor;
    }

    public void setIschangedFamilydoctor(boolean ischangedFamilydoctor) {
        this.ischangedFamilydoctor = ischangedFamilydoctor;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent("edao.user.pushService");
        intent.setPackage(getPackageName());     // 显式指定包名启动推送服务
        startService(intent);
        // Runs after the push service is started and creates both database helpers.
        initDB();
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public UserInfoModel getUserInfoModel() {
        // The first read falls back to the stored copy. If the keeper returns null, the field
        // stays null and the next call reads the keeper again.
        if (userInfoModel == null) {
            userInfoModel = new UserInfoKeeper(this).read();
        }
        return userInfoModel;
    }

    /**
     * 初始化数据库
     */
    private void initDB(){
        // The null checks make repeated calls keep the existing helpers instead of replacing them.
        if(questionsInfroHelper==null){
            questionsInfroHelper=new QuestionsInfroHelper(this);
        }
        if(chatInfoHelper==null){
            chatInfoHelper=new ChatInfoHelper(this);
        }
    }

    public void setUserInfoModel(UserInfoModel userInfoModel) {
        this.userInfoModel = userInfoModel;
        // Writes through, so the stored user matches the one in memory; a null argument clears the
        // cached field and is passed on to the keeper as is.
        new UserInfoKeeper(this).save(userInfoModel);
    }

    public UpdateModel getUpdateModel() {
        return updateModel;
    }

    public void setUpdateModel(UpdateModel updateModel) {
        this.updateModel = updateModel;
    }

    public ChatInfoHelper getChatInfoHelper() {
        return chatInfoHelper;
    }

    public QuestionsInfroHelper getQuestionsInfroHelper() {
        return questionsInfroHelper;
    }

    public DoctorInfoModel getFamilydoctor() {
        // Uses the same lazy pattern as the user: it is read from the keeper on first use and
        // re-read while it stays null.
        if (familydoctor == null) {
            familydoctor = new FamilyDoctorInfoKeeper(this).read();
        }
        return familydoctor;
    }

    public void setFamilydoctor(DoctorInfoModel familydoctor) {
        this.familydoctor = familydoctor;
        // Writes through, so a family doctor chosen now is what getFamilydoctor returns after the
        // cache is lost.
        new FamilyDoctorInfoKeeper(this).save(familydoctor);
    }
}
