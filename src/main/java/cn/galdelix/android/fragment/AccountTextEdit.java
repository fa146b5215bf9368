/*
 * Edits one text field of the account, either the real name or the nickname, chosen by the "type"
 * argument. onActivityCreated reads the type and starting text from the fragment params, sets the
 * title and pre-fills the EditText. saveClick posts the text under lastname for name or firstname
 * for nick. onHttpSuccess writes the same text into the cached Account and closes on code 200. The
 * type field is the shared state that keeps the posted key and the cached setter in step.
 */
package cn.galdelix.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Status;

import java.util.HashMap;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id = R.layout.account_text_edit)
public class AccountTextEdit extends BaseFragment {
	
	/**
	 * Callers pass ARG_KEY_TYPE set to ARG_KEY_TYPE_NAME or ARG_KEY_TYPE_NICK, and optionally
	 * ARG_KEY_TEXT with the starting text.
	 */
	public static final String ARG_KEY_TYPE = "type";
	public static final String ARG_KEY_TYPE_NAME = "name";
	public static final String ARG_KEY_TYPE_NICK = "nick";
	
	public static final String ARG_KEY_TEXT="text";
	
	
	
	@Click(id = R.id.title_back)
	public void backClick(){
		// Hides the soft keyboard attached to the EditText's window before the fragment closes.
		InputMethodManager inputMgr = (InputMethodManager) Common.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(text.getWindowToken(), 0);
		finish();
	}
	
	@Click(id=R.id.save)
	public void saveClick(){
		InputMethodManager inputMgr = (InputMethodManager) Common.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(text.getWindowToken(), 0);
		this.showLoadingDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		// Name maps to lastname and nick to firstname; any other or missing type posts an empty
		// parameter map.
		if(ARG_KEY_TYPE_NAME.equals(type)){
			params.put("lastname", text.getText().toString());
		}else if(ARG_KEY_TYPE_NICK.equals(type)){
			params.put("firstname", text.getText().toString());
		}
		GrapeHttp.getInstance().post("https://www.app.example/index.php?route=mobile/user/updateinfo", params, this);
	}
	
	@ViewInject(id=R.id.text)
	private EditText text;
	@ViewInject(id = R.id.title)
	private TextView title;
	private String type;
	
	@Click(id=R.id.clean)
	public void cleanClick(){
		text.setText("");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be read here before any save, since saveClick and onHttpSuccess both branch on this
		// field.
		type = (String) this.getParams(ARG_KEY_TYPE);
		if(ARG_KEY_TYPE_NAME.equals(type)){
			title.setText("真实姓名");
		}else if(ARG_KEY_TYPE_NICK.equals(type)){
			title.setText("昵称");
		}
		// A missing text argument leaves the field with whatever the layout gives it.
		String t = (String)this.getParams(ARG_KEY_TEXT);
		if(t!=null){
			text.setText(t);
		}
	}
	@Override
	public void onHttpSuccess(Response response) {
		super.onHttpSuccess(response);
		Status model = response.getModel(Status.class);
		// On 200 the cache gets the same field that the request updated. Other codes keep the
		// screen open and show the server message.
		if(model.getCode()==200){
			if(Account.account!=null){
				if(ARG_KEY_TYPE_NAME.equals(type)){
					Account.account.setLastname(text.getText().toString());
				}else if(ARG_KEY_TYPE_NICK.equals(type)){
					Account.account.setFirstname(text.getText().toString());
				}
			}
			this.finish();
		}else{
			Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
		}
	}
}
