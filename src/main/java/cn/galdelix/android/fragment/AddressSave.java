/*
 * Lets the user create a delivery address or edit an existing one. When an Address is passed under
 * ARG_KEY_ADDRESS, onActivityCreated fills the form from it and keeps its id; otherwise the form
 * starts empty. The xiaoqu, louhao and danyuan fields are filled only by picking from fixed lists
 * in dialogs, and the other fields are typed. saveClick checks every field, then posts them to an
 * add or update endpoint depending on whether id is set. onHttpSuccess closes the fragment on code
 * 200 and otherwise shows the server's message.
 */
package cn.galdelix.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Address;
import cn.galdelix.android.httpmodel.Status;

import java.util.HashMap;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id = R.layout.address_save)
public class AddressSave extends BaseFragment {

    /**
     * Key under which a caller passes the Address to edit; onActivityCreated reads it with
     * getParams.
     */
    public static final String ARG_KEY_ADDRESS = "address";
    /**
     * Fixed choices for the xiaoqu dialog; the text of the chosen entry is what gets posted as
     * xiaoqu.
     */
    private static String[] xiaoqus = new String[]{
            "垂虹园", "春荫园", "翠叠园", "观山园",
            "金夕园", "国际公寓", "烟树园", "晨月园",
            "上河村", "晴波园", "晴雪园", "时雨园", "世纪新景",
            "远大一区", "远大二区", "远大三区", "远大四区",
            "远大五区", "远大六区", "武警小区一区", "武警小区二区"
    };
    /**
     * The static block below fills louhaos and danyuans with labels counted from 1, so index i
     * shows i + 1; for example, louhaos[13] holds the label for 14.
     */
    private static String[] louhaos = new String[14];
    private static String[] danyuans = new String[7];
    static {
        for(int i = 0; i < louhaos.length; i++){
            louhaos[i] = ( i + 1 ) + "号楼";
        }

        for(int i = 0; i < danyuans.length; i++){
            danyuans[i] = ( i + 1 ) + "单元";
        }
    }
    /**
     * address_id of the address being edited, or null for a new one; saveClick uses it to pick the
     * update endpoint and sends it as address_id.
     */
    private String id;

    @ViewInject(id = R.id.firstname)
    private EditText firstname;
    @ViewInject(id = R.id.mobile_num)
    private EditText mobile_num;
    @ViewInject(id = R.id.xiaoqu)
    private TextView xiaoqu;
    @ViewInject(id = R.id.louhao)
    private TextView louhao;
    @ViewInject(id = R.id.danyuan)
    private TextView danyuan;
    @ViewInject(id = R.id.room_number)
    private EditText room_number;
    @ViewInject(id = R.id.address_1)
    private EditText address_1;

    @Click(id = R.id.back)
    public void backClick(){

        // Hides the soft keyboard through firstname's window token before the fragment closes.
        InputMethodManager imm = (InputMethodManager)Common.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(firstname.getWindowToken(), 0);

        finish();
    }

    // 小区选择
    @Click(id = R.id.xiaoqu)
    public void xiaoquClick(){
        // Picking an item writes the matching xiaoqus entry into the xiaoqu view; apart from
        // pre-fill, this is the only way that field gets text. The negative button dismisses the
        // dialog and leaves the field unchanged.
        new AlertDialog.Builder(getActivity())
                .setTitle("小区")
                .setItems(xiaoqus, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        xiaoqu.setText(xiaoqus[which]);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // 楼号选择
    @Click(id = R.id.louhao)
    public void louhaoClick(){
        // Same pattern as xiaoquClick, over the 14 louhaos labels.
        new AlertDialog.Builder(getActivity())
                .setTitle("楼号")
                .setItems(louhaos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        louhao.setText(louhaos[which]);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // 单元选择
    @Click(id = R.id.danyuan)
    public void danyuanClick(){
        // Same pattern as xiaoquClick, over the 7 danyuans labels.
        new AlertDialog.Builder(getActivity())
                .setTitle("单元")
                .setItems(danyuans, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        danyuan.setText(danyuans[which]);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 生命周期 - Activity创建起
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any non-null param is cast to Address, so the caller must pass an Address under this
        // key.
        Object o = getParams(ARG_KEY_ADDRESS);
        if(o != null){
            Address address = (Address)o;
            id = address.getAddress_id();

            // Each field is copied only when the getter is non-null; otherwise the view keeps
            // whatever the inflated layout gave it.
            if(address.getFirstname() != null){
                firstname.setText(address.getFirstname());
            }
            if(address.getMobile_num() != null){
                mobile_num.setText(address.getMobile_num());
            }
            if(address.getXiaoqu() != null){
                xiaoqu.setText(address.getXiaoqu());
            }
            if(address.getLouhao() != null){
                louhao.setText(address.getLouhao());
            }
            if(address.getDanyuan() != null){
                danyuan.setText(address.getDanyuan());
            }
            if(address.getRoom_number() != null){
                room_number.setText(address.getRoom_number());
            }
            if(address.getAddress_1() != null){
                address_1.setText(address.getAddress_1());
            }
        }
    }

    @Click(id = R.id.save)
    public void saveClick(){

        InputMethodManager imm = (InputMethodManager)Common.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(firstname.getWindowToken(), 0);

        Map<String, String> params = new HashMap<String, String>();

        // Defaults to the add endpoint; a known id switches to the update endpoint and adds
        // address_id to the same params map.
        String url = "https://www.mall.example/index.php?route=mobile/user/addaddress";

        if(id != null) {
            url = "https://www.mall.example/index.php?route=mobile/user/updateaddress";
            params.put("address_id", id);
        }

        // Fields are checked in form order, and the chain stops at the first empty one with a
        // single toast for that field. For example, with firstname filled and mobile_num empty,
        // only the mobile_num toast appears and no request is sent.
        if(firstname.getText().toString() == null
                || "".equals(firstname.getText().toString())){
            Toast.makeText(getActivity() , "请输入收货人" , Toast.LENGTH_SHORT).show();
        }else
        if(mobile_num.getText().toString() == null
                || "".equals(mobile_num.getText().toString())){
            Toast.makeText(getActivity() , "请输入手机号" , Toast.LENGTH_SHORT).show();
        }else
        if(xiaoqu.getText().toString() == null
                || "".equals(xiaoqu.getText().toString())){
            Toast.makeText(getActivity() , "请选择小区" , Toast.LENGTH_SHORT).show();
        }else
        if(louhao.getText().toString() == null
                || "".equals(louhao.getText().toString())){
            Toast.makeText(getActivity() , "请选择楼号" , Toast.LENGTH_SHORT).show();
        }else
        if(danyuan.getText().toString() == null
                || "".equals(danyuan.getText().toString())){
            Toast.makeText(getActivity() , "请选择单元" , Toast.LENGTH_SHORT).show();
        }else
        if(room_number.getText().toString() == null
                || "".equals(room_number.getText().toString())){
            Toast.makeText(getActivity() , "请输入房号" , Toast.LENGTH_SHORT).show();
        }else
        if(address_1.getText().toString() == null
                || "".equals(address_1.getText().toString())){
            Toast.makeText(getActivity() , "请输入详细地址" , Toast.LENGTH_SHORT).show();
        }else{
            // All seven fields are added only once every check has passed, next to any address_id
            // already put in params.
            params.put("firstname", firstname.getText().toString());
            params.put("mobile_num", mobile_num.getText().toString());
            params.put("xiaoqu", xiaoqu.getText().toString());
            params.put("louhao", louhao.getText().toString());
            params.put("danyuan", danyuan.getText().toString());
            params.put("room_number", room_number.getText().toString());
            params.put("address_1", address_1.getText().toString());

            showLoadingDialog();
            // Passing this fragment as the callback routes the reply to onHttpSuccess below.
            GrapeHttp.getInstance().post(url, params, this);
        }


    }

    /**
     * 生命周期 - HTTP请求成功时回调
     * @param response
     */
    @Override
    public void onHttpSuccess(Response response) {
        super.onHttpSuccess(response);
        // The reply is parsed as a Status.
        Status status = response.getModel(Status.class);

        // Only code 200 closes the form; any other code shows the server's msg and leaves the
        // input in place for another try.
        if(status.getCode() == 200){
            finish();
        }else{
            Toast.makeText(getActivity() , status.getMsg() , Toast.LENGTH_LONG).show();
        }

    }
}
