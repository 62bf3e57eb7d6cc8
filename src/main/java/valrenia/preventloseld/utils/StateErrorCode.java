/*
 * Turns a numeric status code from a verification or account request into an error dialog.
 * onVerifyCodeReceive picks a Chinese message for each known code and hands it to
 * onVerifyCodeReceiveError, which builds and shows an AlertDialog with one button.
 */
package valrenia.preventloseld.utils;

import android.app.AlertDialog;
import android.content.Context;

import valrenia.preventloseld.R;

public class StateErrorCode {

    /**
     * Code 0 and any code not listed show nothing. Codes 1 to 3 and 200 to 203 share one
     * network-error message, while 210 to 216 and 301 to 306 each get their own text; for example,
     * 303 reports that the code was already used.
     */
    public static void onVerifyCodeReceive(Context context, int nCode) {
        switch (nCode) {
            case 0:
                break;
            case 1:
            case 2:
            case 3:
            case 200:
            case 201:
            case 202:
            case 203:
                onVerifyCodeReceiveError(context, "网络错误!");
                break;
            case 301:
                onVerifyCodeReceiveError(context, "码值不属于该系统");
                break;
            case 302:
                onVerifyCodeReceiveError(context, "信息保密，不能查看");
                break;
            case 303:
                onVerifyCodeReceiveError(context, "码值已被使用");
                break;
            case 304:
                onVerifyCodeReceiveError(context, "码值尚未激活");
                break;
            case 305:
                onVerifyCodeReceiveError(context, "码值已过有效期");
                break;
            case 306:
                onVerifyCodeReceiveError(context, "密保问题不存在");
                break;
            case 210:
                onVerifyCodeReceiveError(context, "付款方微信支付失败");
                break;
            case 211:
                onVerifyCodeReceiveError(context, "用户名不存在");
                break;
            case 212:
                onVerifyCodeReceiveError(context, "登录密码错误");
                break;
            case 213:
                onVerifyCodeReceiveError(context, "手机号已注册");
                break;
            case 214:
                onVerifyCodeReceiveError(context, "监护人手机号已存在");
                break;
            case 215:
                onVerifyCodeReceiveError(context, "监护人身份证号已存在");
                break;
            case 216:
                onVerifyCodeReceiveError(context, "被监护人ID不存在");
                break;
            default:
                break;
        }
    }

    /**
     * Shows the dialog at once, so it must run on the UI thread with a context that can host a
     * window, such as an Activity. The button label comes from R.string.done, and the null
     * listener means a tap just closes the dialog.
     */
    private static void onVerifyCodeReceiveError(Context context, String strError) {
        if (strError == null || strError.isEmpty()) {
            strError = "Unknown error!";
        }
        new AlertDialog.Builder(context)
                .setTitle("")
                .setMessage(strError)
                .setPositiveButton(context.getResources().getString(R.string.done), null)
                .show();
    }
}
