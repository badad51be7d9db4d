/*
 * Stores chat messages in the SQLite file edao_user.db and rebuilds them as MessageContainerModel
 * objects that each hold a ChatModel. onCreate builds four tables, and the other methods work on
 * chat_info. insertCharRecoder flattens a container and its ChatModel into one row. updateRead and
 * updateComment write a text flag onto every row of a session. The query methods read rows back
 * column by column into new containers. Most methods open the writable database themselves and
 * close it in a finally block or before an early return.
 */
package cn.drateria.edao.user.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.entity.MessageContainerModel;

import com.sellavo.library.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One helper owns all four tables in edao_user.db. Every column except id is VARCHAR, so flags are
 * stored as text and read back with Boolean.valueOf, which yields true only for "true" (any case)
 * and false for null or anything else; is_comment, which a saved message stores as 1 or 0, also
 * reads "1" as true.
 */
public class ChatInfoHelper extends SQLiteOpenHelper {
    /**
     * These table names are used by onCreate, deleteSession, updateRead, updateComment,
     * insertCharRecoder and deleteAll. The raw SQL in the query methods spells chat_info out
     * directly, so tabName and those strings must name the same table.
     */
    public String tabName = "chat_info";
    public String questionTab = "questions";
    public  String colectDoctors="colecte_doctor";
    public String postTable="colecte_post";

    public ChatInfoHelper(Context context) {
        // The version stays at 1 and onUpgrade is empty. onCreate therefore runs only when
        // edao_user.db does not exist yet, and changes to the CREATE statements do not reach a
        // database that was already created.
        super(context, "edao_user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // chat_info holds one message per row. Every query orders by the autoincrement id, which
        // follows insertion order. Apart from the key, content is the only NOT NULL column, so
        // inserting a message without text fails.
        StringBuffer sql = new StringBuffer();
        //---聊天记录数据库
        sql.append("CREATE TABLE IF NOT EXISTS ").append(tabName).append("(")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")//手机数据库id(自动增长)
                .append("sessionID").append(" VARCHAR,")//会话id
                .append("talk_type").append(" VARCHAR,")//1: 用户-》 医生2:医生-》 用户
                .append("MSGID").append(" VARCHAR,")//记录id
                .append("temp").append(" VARCHAR,")//模板方式
                .append("sessionType").append(" VARCHAR,")//会话类型
                .append("send").append(" VARCHAR,") //发送人ID
                .append("msg_type").append(" VARCHAR,")//消息体的判断(会话/图片/录音/文字)
                .append("content").append(" VARCHAR  NOT NULL,") //内容
                .append("is_comment").append(" VARCHAR,")//是否评论(已解决问题是是否评论)
                .append("itemtag").append(" VARCHAR,")//特殊消息ITEM 格式 TAG
                .append("read").append(" VARCHAR,")//是否已读(只有用户-》医生，才有标记未读)
                .append("recoder_time").append(" VARCHAR,")//录音的时间
                .append("imgs").append(" VARCHAR,")//图片地址
                .append("url").append(" VARCHAR,")//链接地址
                .append("time").append(" VARCHAR")//当前时间
                .append(")");
        //落表
        sqLiteDatabase.execSQL(sql.toString());
        LogUtil.error("建表语句：" + sql.toString());
        //---添加提问数据库
        StringBuffer addeQuestion = new StringBuffer();
        // questions requires session_id, type and family_name on every insert. Its content, imgs,
        // isclosed and time columns may be null.
        addeQuestion.append("CREATE TABLE IF NOT EXISTS ")
                .append(questionTab)
                .append("(")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("session_id").append(" VARCHAR NOT NULL,")
                .append("type").append(" VARCHAR NOT NULL,")
                .append("family_name").append(" VARCHAR NOT NULL,")
                .append("content").append(" VARCHAR,")
                .append("imgs").append(" VARCHAR,")
                .append("isclosed").append(" VARCHAR,")
                 .append("time").append(" VARCHAR")//当前时间
                .append(")");
        LogUtil.error("建表语句" + addeQuestion.toString());
        sqLiteDatabase.execSQL(addeQuestion.toString());

        //---添加关注医生的数据表
        StringBuffer doctorColect=new StringBuffer();
        // colecte_doctor needs both doctor_id and is_colecte, and stores the flag as text like
        // every other column here.
        doctorColect.append("CREATE TABLE IF NOT EXISTS ")
                .append(colectDoctors)
                .append("(")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("doctor_id").append(" VARCHAR NOT NULL,")
                .append("is_colecte").append(" VARCHAR NOT NULL")
                .append(")");
        sqLiteDatabase.execSQL(doctorColect.toString());
        LogUtil.error("建表语句" + doctorColect.toString());

        //--添加关注文章的数据表
        StringBuffer colectPost=new StringBuffer();
        // colecte_post needs only post_id; is_colecte and is_parised may be left null.
        colectPost.append("CREATE TABLE IF NOT EXISTS ")
                .append(postTable)
                .append("(")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("post_id").append(" VARCHAR NOT NULL,")
                .append("is_colecte").append(" VARCHAR,")
                .append("is_parised").append(" VARCHAR")
                .append(")");
        sqLiteDatabase.execSQL(colectPost.toString());
        LogUtil.error("建表语句" + colectPost.toString());
    }

    /**
     * With no migration steps here, a higher version in the constructor would reach this method
     * and leave the existing tables exactly as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * 删除问题会话
     * @param sessionId
     */
    public void deleteSession(String sessionId){
        // Deletes every chat_info row of the session, messages from both sides alike. t is the
        // number of rows removed, and it is 0 when the session is unknown.
        SQLiteDatabase db = getWritableDatabase();
        String where="sessionID=?";
        String[] content = { sessionId };
        int t = db.delete(tabName, where, content);
        LogUtil.error("删除的：" + t);

    }
  //更新问题的已读状态
    public void updateRead(String sessionId) {
        // Marks every row of the session as read, whoever sent it. The value is the text "true",
        // which Boolean.valueOf reads back as true.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("read", "true");//标记为已读
        String where = "sessionID= ?";
        String[] content = {sessionId};
        db.update(tabName, values, where, content);
    }
    //更新问题是否已经评论过
    public void updateComment(String sessionId){
        // Writes the text "true" into is_comment on all rows of the session. This overwrites the 1
        // or 0 that insertCharRecoder stored for each message.
        SQLiteDatabase db= getWritableDatabase();
        try {
            ContentValues values=new ContentValues();
            values.put("is_comment","true");
            String where = "sessionID= ?";
            String[] content = {sessionId};
            db.update(tabName, values, where, content);
            LogUtil.error("更新成功");

        }catch (Exception e){
           e.printStackTrace();
            LogUtil.error("跟新失败");
        }finally {
            if (db.isOpen()) {
                db.close();
            }
        }
    }
   //判断问题是否评论
    public boolean getSessionIscommend(String sessionId){
        // Stays false when the session has no rows, when the first row's is_comment is null, or
        // when the query throws.
        boolean commented = false;
        Cursor cursor=null;
        SQLiteDatabase db= getWritableDatabase();

        try {
            String sql = "select is_comment from chat_info " + "where sessionID=?";
            String[] content={sessionId};
            cursor=db.rawQuery(sql,content);
            // An empty result closes the database here. The finally block then finds it already
            // closed and only closes the cursor.
            if (cursor.getCount() == 0) {
                db.close();
                return commented;
            }
            // Only the first row the query returns decides the answer. The method returns inside
            // the loop, so it never looks at later rows.
            while (cursor.moveToNext()){
                String iscoment=cursor.getString(cursor.getColumnIndex("is_comment"));
                if (iscoment==null) {
                    return commented;

                }else {
                    commented=Boolean.valueOf(iscoment) || "1".equals(iscoment);
                    return commented;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("跟新失败");
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }
        return commented;
    }

    /**
     * 插入聊天记录
     *
     * @param messageContainerModel
     */
    public void insertCharRecoder(MessageContainerModel messageContainerModel) {
        // A single call inserts at most one row, so callers store a conversation one message at a
        // time.
        SQLiteDatabase db = getWritableDatabase();
        try {
             /*会话的数据*/
            String sessionid = messageContainerModel.getSessionid();  //当前的问题的会话唯一标志
            String sessionType=messageContainerModel.getSessionType(); //会话类型
            String send = messageContainerModel.getSend();//发送ID
            String mTime = messageContainerModel.getTime();  //发送时间
            String _id = messageContainerModel.get_id();//消息id
            String type = messageContainerModel.getType();//type:1: 用户-》 医生2:医生-》 用户
            LogUtil.error("talkType:"+type);
            boolean isCommented = messageContainerModel.isCommented(); //是否评价过
             /*消息体的数据*/
            ChatModel content = messageContainerModel.getContent();
            // A null ChatModel or a null msg type throws here. The catch prints the trace and no
            // row is inserted. The enum's name() is stored so that the readers can rebuild it with
            // MsgType.valueOf.
            String msg_type = content.getMsgType().name(); //聊天的消息类型

            String msg = content.getContent();//文字内容
            String temp = content.getTemp(); //用以判断模板方式
           LogUtil.error("temp:"+temp);
            int itemTag = content.getItemTag(); //聊天的特殊模板Item

            int time = content.getTime();//录音的描述
            String img = content.getImg();//图片的地址
            String url = content.getUrl();//链接的地址
            boolean isRead = content.isRead(); //是否已读
          LogUtil.error("content:"+msg);
           ContentValues values=new ContentValues();
            values.put("sessionID",sessionid);
            values.put("talk_type",type);//用户的 医生的
            values.put("MSGID",_id);
            values.put("sessionType",sessionType);
            // The commented flag is stored as a boolean here. This is the one flag in this class
            // that is not written as the text "true" or "false".
            values.put("is_comment",isCommented);
            values.put("send",send);
            values.put("imgs",img);
            values.put("url",url);
            // recoder_time and itemtag are ints written into VARCHAR columns, so they are kept as
            // digit text such as "2". The readers parse them back with Integer.valueOf, and
            // serchnotRead matches them with itemtag=2.
            values.put("recoder_time",time);
            values.put("read",String.valueOf(isRead));
            values.put("itemtag",itemTag);
            values.put("msg_type",msg_type);
            values.put("content",msg);
            values.put("time",mTime);
            values.put("temp",temp);
            // insert returns -1 instead of throwing when a constraint fails, such as a null
            // content. The log line below therefore prints in both cases.
            db.insert(tabName,null,values);
            LogUtil.error("插入数据库");
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (db.isOpen()){
                db.close();
            }
        }
    }

    /**
     * 查询聊天记录
     *
     * @return
     */
    public List<MessageContainerModel> serchchatList(String sessionId, int limit) {
        SQLiteDatabase db = getWritableDatabase();
        List<MessageContainerModel> messageList = new ArrayList<MessageContainerModel>();
        // limit is a 1-based page number, not a row count, and each page holds 10 rows. For
        // example, limit 1 gives offset 0, and limit 3 gives offset 20, which is the 21st to 30th
        // newest messages of the session.
        int page=(limit-1)*10;
        Cursor cursor = null;
        String[] params = {sessionId,String.valueOf(page)};
        try {
            String sql = "select * from chat_info " + "where sessionID=?"+" order by id desc limit ?,10";
            cursor = db.rawQuery(sql, params);
            LogUtil.error("cursor:  " + cursor.getCount());
            if (cursor.getCount() == 0) {
                db.close();
                return messageList;
            }
            while (cursor.moveToNext()) {
                 /*会话的数据*/
                String id = cursor.getString(cursor.getColumnIndex("id"));  //数据库id
                String talk_type = cursor.getString(cursor.getColumnIndex("talk_type")); //会话类型
                String session_type=cursor.getString(cursor.getColumnIndex("sessionType")); //会话类型
                String sessionid = cursor.getString(cursor.getColumnIndex("sessionID")); //会话ID
                String _id = cursor.getString(cursor.getColumnIndex("MSGID"));//消息id
                String msgType = cursor.getString(cursor.getColumnIndex("msg_type"));// 消息类型
                String itemTag = cursor.getString(cursor.getColumnIndex("itemtag"));//模板方式
                String content_url = cursor.getString(cursor.getColumnIndex("imgs"));//图片地址
                String valueUrl = cursor.getString(cursor.getColumnIndex("url"));//点击链接的地址
                String msg = cursor.getString(cursor.getColumnIndex("content")); //文字内容
                String send = cursor.getString(cursor.getColumnIndex("send"));//发送ID
                String isComment=cursor.getString(cursor.getColumnIndex("is_comment")); //是否已评价
                String time = cursor.getString(cursor.getColumnIndex("recoder_time"));//录音的描述
                // time is read with getLong, so SQLite converts the stored text to a number. This
                // method passes it to ChatModel.setSysTime, whereas serchnotRead and
                // selectAlldoctorNotice keep it as text on the container.
                long sysTime = cursor.getLong(cursor.getColumnIndex("time"));  //发送时间
                String isRead = cursor.getString(cursor.getColumnIndex("read"));
                String temp = cursor.getString(cursor.getColumnIndex("temp"));
                  /*初始化会话的数据*/
                MessageContainerModel container = new MessageContainerModel();
                container.setSessionType(session_type);
                container.setType(talk_type);
                container.setDbid(id);
                container.setSend(send);
                container.setSessionid(sessionid);
                container.set_id(_id);
                container.setCommented(Boolean.valueOf(isComment) || "1".equals(isComment));

                /*消息体的数据*/
                ChatModel chatModel = new ChatModel();
                chatModel.setRead(Boolean.valueOf(isRead));
                // Integer.valueOf throws on a null or non-numeric recoder_time or itemtag, and
                // MsgType.valueOf throws on an unknown name. The catch then ends the loop, and the
                // rows already added are still returned.
                chatModel.setTime(Integer.valueOf(time));
                chatModel.setContent(msg);//文字内容

                chatModel.setItemTag(Integer.valueOf(itemTag));//item模板
                chatModel.setMsgType(ChatModel.MsgType.valueOf(msgType));//用于判断消息类型
                chatModel.setSysTime(sysTime);
                chatModel.setImg(content_url);//图片地址
                chatModel.setUrl(valueUrl);
                chatModel.setTemp(temp);//用来判断模板方式
                chatModel.setItemTag(Integer.valueOf(itemTag));
                container.setContent(chatModel);
                LogUtil.error("talkType:"+talk_type);
                LogUtil.error("temp:"+temp);

                messageList.add(container);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }
        // The query returns rows newest first, and reversing puts each page in ascending id order.
        // For example, with ids 1 to 25 and limit 1, the query yields 25 down to 16, and the list
        // is 16 up to 25.
        Collections.reverse(messageList);
        return messageList;
    }


    /**
     * //查询提问的列表，区分未读的咨询和已读的咨询
     *
     * @return
     */
    public List<MessageContainerModel> serchnotRead() {
        SQLiteDatabase db = getWritableDatabase();
        List<MessageContainerModel> messageList = new ArrayList<MessageContainerModel>();
        Cursor cursor = null;
        String[] params = new String[]{"false"};
        try {
            // For each sessionID, the subquery keeps the largest id among rows with itemtag 2, and
            // the join returns that whole row. This gives one entry per session that has at least
            // one itemtag-2 message. Because itemtag has text affinity, the literal 2 is compared
            // as "2". Sorting by read desc puts "true" before "false", with null last, and ties go
            // newest first.
            String sql = "select * from chat_info t inner join (select sessionID,max(id) id from chat_info where itemtag=2 group by sessionID) temp on t.id = temp.id order by read desc,id desc ";
            cursor = db.rawQuery(sql, null);
            LogUtil.error("cursor 查询:  " + cursor.getCount());
            if (cursor.getCount() == 0) {
                db.close();
                return messageList;
            }
            while (cursor.moveToNext()) {
               /*会话的数据*/
                String id = cursor.getString(cursor.getColumnIndex("id"));  //数据库id
                String session_type=cursor.getString(cursor.getColumnIndex("sessionType")); //会话类型
                String talk_type = cursor.getString(cursor.getColumnIndex("talk_type")); //会话类型
                String sessionid = cursor.getString(cursor.getColumnIndex("sessionID")); //会话ID
                String _id = cursor.getString(cursor.getColumnIndex("MSGID"));//消息id
                String msgType = cursor.getString(cursor.getColumnIndex("msg_type"));// 消息类型
                String itemTag = cursor.getString(cursor.getColumnIndex("itemtag"));//模板方式
                String content_url = cursor.getString(cursor.getColumnIndex("imgs"));//图片地址
                String valueUrl = cursor.getString(cursor.getColumnIndex("url"));//点击链接的地址
                String msg = cursor.getString(cursor.getColumnIndex("content")); //文字内容
                String send = cursor.getString(cursor.getColumnIndex("send"));//发送ID
                String time = cursor.getString(cursor.getColumnIndex("recoder_time"));//录音的描述
                String sysTime = cursor.getString(cursor.getColumnIndex("time"));  //  系统时间
                String isRead = cursor.getString(cursor.getColumnIndex("read"));
                String temp = cursor.getString(cursor.getColumnIndex("temp"));
                LogUtil.error("content:" + msg + ";systime:" + sysTime + ";SEND:" + send);
                  /*初始化会话的数据*/
                MessageContainerModel container = new MessageContainerModel();
                container.setType(talk_type);//判断是用户还是医生
                // Here the stored time text goes onto the container, not onto
                // ChatModel.setSysTime, and is_comment is not read.
                container.setTime(sysTime);//时间
                container.setSessionType(session_type);
                container.setDbid(id);
                container.setSend(send);
                container.setSessionid(sessionid);
                container.set_id(_id);
                 /*消息体的数据*/
                ChatModel chatModel = new ChatModel();
                chatModel.setRead(Boolean.valueOf(isRead));
                chatModel.setTime(Integer.valueOf(time));
                chatModel.setContent(msg);//文字内容

                chatModel.setItemTag(Integer.valueOf(itemTag));//item模板
                chatModel.setMsgType(ChatModel.MsgType.valueOf(msgType));//用于判断消息类型
                chatModel.setImg(content_url);//图片地址
                chatModel.setUrl(valueUrl);
                chatModel.setTemp(temp);//用来判断模板方式
                chatModel.setItemTag(Integer.valueOf(itemTag));
                container.setContent(chatModel);

                messageList.add(container);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }
        return messageList;

    }

    /**
     * 查询出所有家庭医生推送的信息
     *
     * @return
     */
    public List<MessageContainerModel> selectAlldoctorNotice(int page) {
        SQLiteDatabase db = getWritableDatabase();
        List<MessageContainerModel> messageList = new ArrayList<MessageContainerModel>();
        Cursor cursor = null;
        int cunrPage=(page-1)*10;
        // Matches rows whose talk_type is the literal doctor_family_push. Paging works as in
        // serchchatList, so page 2 gives offset 10.
        String[] params = new String[]{"doctor_family_push",String.valueOf(cunrPage)};
        try {
            String sql = "select * from chat_info " + "where talk_type =?"+" order by id desc limit ?,10";
            cursor = db.rawQuery(sql, params);
            LogUtil.error("cursor:  " + cursor.getCount());
            if (cursor.getCount() == 0) {
                db.close();
                return messageList;
            }
            while (cursor.moveToNext()) {
                  /*会话的数据*/
                String id = cursor.getString(cursor.getColumnIndex("id"));  //数据库id
                String talk_type = cursor.getString(cursor.getColumnIndex("talk_type")); //会话类型
                String session_type=cursor.getString(cursor.getColumnIndex("sessionType")); //会话类型
                String sessionid = cursor.getString(cursor.getColumnIndex("sessionID")); //会话ID
                String _id = cursor.getString(cursor.getColumnIndex("MSGID"));//消息id
                String msgType = cursor.getString(cursor.getColumnIndex("msg_type"));// 消息类型
                String itemTag = cursor.getString(cursor.getColumnIndex("itemtag"));//模板方式
                String content_url = cursor.getString(cursor.getColumnIndex("imgs"));//图片地址
                String valueUrl = cursor.getString(cursor.getColumnIndex("url"));//点击链接的地址
                String msg = cursor.getString(cursor.getColumnIndex("content")); //文字内容
                String send = cursor.getString(cursor.getColumnIndex("send"));//发送ID
                String time = cursor.getString(cursor.getColumnIndex("recoder_time"));//录音的描述
                String sysTime = cursor.getString(cursor.getColumnIndex("time"));  //  系统时间
                String isRead = cursor.getString(cursor.getColumnIndex("read"));
                String temp = cursor.getString(cursor.getColumnIndex("temp"));

                  /*初始化会话的数据*/
                MessageContainerModel container = new MessageContainerModel();
                container.setTime(sysTime);
                container.setSessionType(session_type);
                container.setType(talk_type);
                container.setDbid(id);
                container.setSend(send);
                container.setSessionid(sessionid);
                container.set_id(_id);

                /*消息体的数据*/
                ChatModel chatModel = new ChatModel();
                chatModel.setRead(Boolean.valueOf(isRead));
                chatModel.setTime(Integer.valueOf(time));
                chatModel.setContent(msg);//文字内容

                chatModel.setItemTag(Integer.valueOf(itemTag));//item模板
                chatModel.setMsgType(ChatModel.MsgType.valueOf(msgType));//用于判断消息类型
                chatModel.setImg(content_url);//图片地址
                chatModel.setUrl(valueUrl);
                chatModel.setTemp(temp);//用来判断模板方式
                chatModel.setItemTag(Integer.valueOf(itemTag));
                container.setContent(chatModel);
                LogUtil.error("talkType:" + talk_type);
                LogUtil.error("temp:" + temp);

                messageList.add(container);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }
        // As in serchchatList, each page of up to 10 rows comes back oldest first.
        Collections.reverse(messageList);

        return messageList;
    }

    //删掉所有的数据
    public  void deleteAll(){
        SQLiteDatabase  db = getWritableDatabase();
        try {
            // Removes every chat_info row and leaves the other three tables untouched. A failure
            // is only logged.
            db.delete(tabName,null,null);
        } catch (Exception ex) {
            LogUtil.error(ex.getMessage());
        } finally {
            if (db.isOpen()) {
            }
        }
    }

    //获得最新的一条
    public  MessageContainerModel getDoctorsay(){
        Cursor cursor=null;
        SQLiteDatabase db=getWritableDatabase();
        MessageContainerModel container = new MessageContainerModel();
        String[] params={"doctor_family_push"};
        try {
          // Sorting by id desc and reading only the first row yields the most recently inserted
          // doctor_family_push message.
          String sql="select * from chat_info where talk_type=? order by id desc";
          cursor= db.rawQuery(sql,params);

            LogUtil.error("cursor:  " + cursor.getCount());
            // With no matching row, the caller gets an empty MessageContainerModel rather than
            // null. If parsing throws, the same object comes back holding whatever setters had
            // already run.
            if (cursor.getCount() == 0) {
                db.close();
                return container;
            }

            if (cursor.moveToNext()){
                String id = cursor.getString(cursor.getColumnIndex("id"));  //数据库id
                String session_type=cursor.getString(cursor.getColumnIndex("sessionType")); //会话类型
                String talk_type = cursor.getString(cursor.getColumnIndex("talk_type")); //会话类型
                String sessionid = cursor.getString(cursor.getColumnIndex("sessionID")); //会话ID
                String _id = cursor.getString(cursor.getColumnIndex("MSGID"));//消息id
                String msgType = cursor.getString(cursor.getColumnIndex("msg_type"));// 消息类型
                String itemTag = cursor.getString(cursor.getColumnIndex("itemtag"));//模板方式
                String content_url = cursor.getString(cursor.getColumnIndex("imgs"));//图片地址
                String valueUrl = cursor.getString(cursor.getColumnIndex("url"));//点击链接的地址
                String msg = cursor.getString(cursor.getColumnIndex("content")); //文字内容
                String send = cursor.getString(cursor.getColumnIndex("send"));//发送ID
                String time = cursor.getString(cursor.getColumnIndex("recoder_time"));//录音的描述
                long sysTime = cursor.getLong(cursor.getColumnIndex("time"));  //发送时间
                String isRead = cursor.getString(cursor.getColumnIndex("read"));
                String temp = cursor.getString(cursor.getColumnIndex("temp"));
              /*初始化会话的数据*/
                container.setType(talk_type);
                container.setSessionType(session_type);
                container.setDbid(id);
                container.setSend(send);
                container.setSessionid(sessionid);
                container.set_id(_id);
                 /*消息体的数据*/
                ChatModel chatModel = new ChatModel();
                chatModel.setRead(Boolean.valueOf(isRead));
                // A null or non-numeric recoder_time throws here. The catch then returns a
                // container that has only its session fields set.
                chatModel.setTime(Integer.valueOf(time));
                chatModel.setContent(msg);//文字内容

                chatModel.setItemTag(Integer.valueOf(itemTag));//item模板
                chatModel.setMsgType(ChatModel.MsgType.valueOf(msgType));//用于判断消息类型
                chatModel.setSysTime(sysTime);
                chatModel.setImg(content_url);//图片地址
                chatModel.setUrl(valueUrl);
                chatModel.setTemp(temp);//用来判断模板方式
                chatModel.setItemTag(Integer.valueOf(itemTag));
                container.setContent(chatModel);
                return container;
            }

        }catch (Exception e){
            e.printStackTrace();

        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }

        return container;
    }
}
