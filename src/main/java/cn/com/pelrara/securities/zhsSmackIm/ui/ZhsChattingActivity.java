package cn.com.pelrara.securities.zhsSmackIm.ui;

import android.app.Activity;

// TODO #9 在线报警聊天页，由聊天部分实现
public class ZhsChattingActivity extends Activity {
}
