/*
 * Runs the chat screen on top of IMService. onCreate binds the service; once it connects, the
 * activity takes the message list owned by the service's IM thread and attaches the adapter, so
 * the screen shows and appends to that same list object. The registered receiver only redraws the
 * rows, because the thread has already changed the list. Sending text calls the service and
 * appends a type 0 entry locally. Picking an image decodes it, saves it as the IM photo file and
 * uploads it; on success the returned address is sent as an Image message. Until the service
 * connects, mMsgList is null, the adapter reports no rows and sending is ignored.
 */
package cn.com.pelrara.securities.zhsSmackIm.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.FileUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.BaseActivity;
import cn.com.pelrara.securities.zhsSmackIm.im.IMService;
import cn.com.pelrara.securities.zhsSmackIm.im.ImFileUtil;
import cn.com.pelrara.securities.zhsSmackIm.message.CustomImMessage;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import org.apache.http.Header;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 在线报警：与交警聊天。类名不可改，XmppChatThread 按 "ZhsChattingActivity" 判断聊天页是否在前台：
 * 在前台时收到的消息以广播 "receive_im_message" 通知本页刷新，否则走通知栏。
 */
public class ZhsChattingActivity extends BaseActivity implements View.OnClickListener {
    private static final String BROADCAST_IM_MESSAGE_RECEIVE = "receive_im_message";
    private static final int PHOTO_REQUEST_GALLERY = 1;

    private IMService mService;
    private List<CustomImMessage> mMsgList;
    /**
     * Created with the activity but attached to the ListView only when the service connects.
     */
    private MsgAdapter mAdapter = new MsgAdapter();
    private ListView mMsgListView;
    private EditText mInputEdit;

    private ServiceConnection mImConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only because IMService hands back its own MyBinder.
            mService = ((IMService.MyBinder) service).getService();
            // This is the thread's own list, not a copy taken here, so entries the thread adds
            // appear after the next notifyDataSetChanged.
            mMsgList = mService.getImThread().getMsgList();
            mMsgListView.setAdapter(mAdapter);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * The intent's content is not read; the list already holds the new message, so a redraw is
     * enough.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhs_chatting);
        mMsgListView = (ListView) findViewById(R.id.chatting_activity_msg_list);
        mInputEdit = (EditText) findViewById(R.id.chatting_activity_input_edit);
        findViewById(R.id.chatting_activity_send_btn).setOnClickListener(this);
        findViewById(R.id.chatting_activity_picture_btn).setOnClickListener(this);
        // BIND_AUTO_CREATE starts the service if needed. The connection callback arrives later,
        // after onCreate has returned.
        bindService(new Intent(this, IMService.class), mImConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter(BROADCAST_IM_MESSAGE_RECEIVE);
        // From Android 13 a runtime receiver must declare whether it is exported; as not exported,
        // it only gets broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMessageReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // These undo the registration and binding made in onCreate; leaving either out leaks the
        // receiver or the connection.
        unregisterReceiver(mMessageReceiver);
        unbindService(mImConnection);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatting_activity_send_btn:
                String text = mInputEdit.getText().toString();
                // A null service means onServiceConnected has not run yet. That text, like empty
                // text, is dropped silently and stays in the input field.
                if (mService == null || TextUtils.isEmpty(text)) {
                    return;
                }
                mService.sendMessage(text);
                // mMsgList is non-null here because it is set in the same callback that set
                // mService.
                addSentMessage(new CustomImMessage(0, text, System.currentTimeMillis()));
                // The field is cleared only after the message has been handed to the service.
                mInputEdit.setText("");
                break;
            case R.id.chatting_activity_picture_btn:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        PHOTO_REQUEST_GALLERY);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a missing result intent ends here without any
        // message.
        if (requestCode != PHOTO_REQUEST_GALLERY || resultCode != RESULT_OK || data == null) {
            return;
        }
        // 选中的图片存为 IM 图片文件后上传，上传得到的地址作为图片消息发给交警
        try {
            // openInputStream can throw FileNotFoundException, which is an IOException.
            // decodeStream returns null for data that is not an image; that case is turned into an
            // IOException so both failures share one toast.
            Bitmap photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            if (photo == null) {
                throw new IOException("not an image");
            }
            ImFileUtil.createImFileDir();
            File file = new File(ImFileUtil.getImPhotoPath());
            FileUtil.writeBmpToFile(photo, file.getPath());
            // The upload runs asynchronously, and ImFileUploadHandler continues the send when the
            // reply arrives.
            TrafficAccidentDealHttpClient.uploadImFile(file, new ImFileUploadHandler(this));
        } catch (IOException e) {
            ToastUtil.showText(this, "图片读取失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Mutates the list shared with the IM thread, then redraws.
     */
    private void addSentMessage(CustomImMessage msg) {
        mMsgList.add(msg);
        mAdapter.notifyDataSetChanged();
    }

    private class ImFileUploadHandler extends CustomAsyncHttpHandler {
        ImFileUploadHandler(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            HttpReply reply = new Gson().fromJson(new String(responseBody), HttpReply.class);
            // A reported error, a missing result or a dropped service connection all end in a
            // failure toast, and nothing is sent.
            if (reply.isHasError() || reply.isResult() == null || mService == null) {
                ToastUtil.showText(ZhsChattingActivity.this, "图片发送失败", Toast.LENGTH_SHORT);
                return;
            }
            // The reply's result object, turned into a string, is used as the image address for
            // both the IM message and the local entry.
            String url = reply.isResult().toString();
            mService.sendImageMessage(url);
            // The "Image" subject makes the adapter show this entry as a picture and load its
            // content as an address.
            addSentMessage(new CustomImMessage(0, url, "Image", System.currentTimeMillis()));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            ToastUtil.showText(ZhsChattingActivity.this, "图片发送失败", Toast.LENGTH_SHORT);
        }
    }

    /** 一行：时间分隔居中，收到的消息靠左，自己发出的靠右；图片消息显示图片 */
    private class MsgAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reports no rows until onServiceConnected has supplied the list.
            return mMsgList == null ? 0 : mMsgList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMsgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, which works only because every view's visibility and text are
                // set again below for each position.
                convertView = getLayoutInflater().inflate(R.layout.item_zhs_chatting, parent, false);
            }
            CustomImMessage msg = mMsgList.get(position);
            boolean image = "Image".equals(msg.subject);
            TextView time = (TextView) convertView.findViewById(R.id.chatting_item_time_text);
            TextView leftText = (TextView) convertView.findViewById(R.id.chatting_item_left_text);
            TextView rightText = (TextView) convertView.findViewById(R.id.chatting_item_right_text);
            ImageView leftImg = (ImageView) convertView.findViewById(R.id.chatting_item_left_img);
            ImageView rightImg = (ImageView) convertView.findViewById(R.id.chatting_item_right_img);
            // At most one of the five views is shown per row. For example, type 1 with an Image
            // subject shows only leftImg, and type 2 shows only the time text.
            time.setVisibility(msg.type == 2 ? View.VISIBLE : View.GONE);
            leftText.setVisibility(msg.type == 1 && !image ? View.VISIBLE : View.GONE);
            leftImg.setVisibility(msg.type == 1 && image ? View.VISIBLE : View.GONE);
            rightText.setVisibility(msg.type == 0 && !image ? View.VISIBLE : View.GONE);
            rightImg.setVisibility(msg.type == 0 && image ? View.VISIBLE : View.GONE);
            // The text is set even on image rows, where the chosen text view is hidden, so a
            // recycled row never keeps old text.
            TextView text = msg.type == 2 ? time : msg.type == 1 ? leftText : rightText;
            text.setText(msg.content);
            if (image) {
                // Glide loads the address into the image view for the row's side: left for
                // received messages, right otherwise.
                Glide.with(ZhsChattingActivity.this).load(msg.content).into(msg.type == 1 ? leftImg : rightImg);
            }
            return convertView;
        }
    }
}
