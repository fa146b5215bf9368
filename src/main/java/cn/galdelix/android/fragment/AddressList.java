/*
 * Shows the user's saved addresses in an embedded RefreshList whose ListView ends with an
 * add-address footer. On creation it posts a request with no parameters. On success each Address
 * becomes an AddressListItem whose display text joins the non-null estate, building, unit and room
 * fields before address_1. A delete callback drops the item and re-sets the list; a non-200 code
 * only shows the server message.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Address;
import cn.galdelix.android.httpmodel.AddressResult;
import cn.galdelix.android.view.AddressListFooter;
import cn.galdelix.android.view.AddressListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeFragment;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id = R.layout.address_list)
public class AddressList extends BaseFragment {
    /**
     * Items backing the list; the whole list is passed to setData after each load or delete.
     */
    private List<AddressListItem> viewList = new ArrayList<AddressListItem>();
    private RefreshList<AddressListItem> list;

    @Click(id = R.id.back)
    public void backClick() {
        finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        list = new RefreshList<AddressListItem>();
        list.setOnListCreated(new RefreshList.OnListCreated() {

            @Override
            public void onCreated(ListView listview) {
                // The footer is added once the ListView exists. Its tap opens AddressSave, whose
                // back listener calls this fragment's onResume.
                AddressListFooter footer = new AddressListFooter();
                footer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AddressSave().setOnBackListener(new GrapeFragment.OnBackListener() {
                            @Override
                            public void onBack() {
                                onResume();
                            }
                        }).startFragment(getActivity(), R.id.fragment_content);
                    }
                });
                listview.addFooterView(footer.getView(LayoutInflater.from(getActivity()), null, null));
            }
        });
        // Starts from an empty item list before the request is sent.
        viewList = new ArrayList<AddressListItem>();
        loadData();
        // Places the list fragment in content_layout without animation.
        list.startFragmentWithoutAnimNotBack(getActivity(), R.id.content_layout);
    }

    private void loadData() {
        showLoadingDialog();
        GrapeHttp.getInstance().post("http://shop.example/index.php?route=mobile/user/address", new HashMap<String, String>(), this);
    }

    @Override
    public void onHttpSuccess(Response response) {
        super.onHttpSuccess(response);
        AddressResult result = response.getModel(AddressResult.class);
        if (result.getCode() == 200) {
            for (Address info : result.getResult()) {
                // Null parts are skipped and no separators are added; for example, estate "A",
                // building null, unit "3", room "201" and address_1 "X" give "A3201X".
                String address = "";
                if (info.getXiaoqu() != null) {
                    address += info.getXiaoqu();
                }
                if (info.getLouhao() != null) {
                    address += info.getLouhao();
                }
                if (info.getDanyuan() != null) {
                    address += info.getDanyuan();
                }
                if (info.getRoom_number() != null) {
                    address += info.getRoom_number();
                }
                AddressListItem item = new AddressListItem(
                        info,
                        info.getAddress_id(),
                        info.getFirstname(),
                        address + info.getAddress_1(),
                        this,
                        new AddressListItem.OnDeleteListener() {
                            @Override
                            public void onDelete(AddressListItem item) {
                                // Deleting drops the item from viewList and passes the shortened
                                // list back to the view.
                                viewList.remove(item);
                                list.setData(viewList);
                            }
                        });
                viewList.add(item);
            }

            list.setData(viewList);
        } else {
            // On a non-200 code the list is left unchanged and only the server message is shown.
            Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_LONG).show();
        }
    }
}
