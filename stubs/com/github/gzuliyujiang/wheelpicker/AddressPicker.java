// Stand-in for AndroidPicker's AddressPicker (com.github.gzuliyujiang.wheelpicker): province / city /
// county wheels; ok hands the selected entities to the OnAddressPickedListener. The library's full
// address data is not available; the stand-in offers the small built-in sample below.
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;

import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider;
import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;

import java.util.ArrayList;
import java.util.List;

public class AddressPicker extends LinkagePicker {
    /** province:city=county,county;city=…|province:… */
    private static final String DATA = "安徽省:合肥市=瑶海区,庐阳区,蜀山区,包河区,长丰县,肥东县,肥西县;"
            + "芜湖市=镜湖区,弋江区,鸠江区;蚌埠市=龙子湖区,蚌山区,禹会区,淮上区|"
            + "北京市:北京市=东城区,西城区,朝阳区,丰台区,海淀区|上海市:上海市=黄浦区,徐汇区,长宁区,浦东新区|"
            + "江苏省:南京市=玄武区,秦淮区,鼓楼区;苏州市=姑苏区,吴中区,相城区|浙江省:杭州市=上城区,拱墅区,西湖区,滨江区";
    private OnAddressPickedListener onAddressPickedListener;

    public AddressPicker(Activity activity) {
        super(activity);
        List<ProvinceEntity> provinces = new ArrayList<>();
        for (String p : DATA.split("\\|")) {
            ProvinceEntity province = new ProvinceEntity(p.split(":")[0]);
            for (String c : p.split(":")[1].split(";")) {
                CityEntity city = new CityEntity(c.split("=")[0]);
                for (String county : c.split("=")[1].split(",")) city.getCountyList().add(new CountyEntity(county));
                province.getCityList().add(city);
            }
            provinces.add(province);
        }
        wheelLayout.setData(new Provider(provinces));
    }

    /** The stand-in always offers province, city and county (mode 0, the only mode the app asks for). */
    public void setAddressMode(int addressMode) {
    }

    /** Selects the entries with these names. */
    public void setDefaultValue(String province, String city, String county) {
        wheelLayout.setDefaultValue(province, city, county);
    }

    public void setOnAddressPickedListener(OnAddressPickedListener listener) {
        onAddressPickedListener = listener;
    }

    @Override
    protected void onOk() {
        if (onAddressPickedListener != null) {
            onAddressPickedListener.onAddressPicked((ProvinceEntity) wheelLayout.getFirstWheelView().getCurrentItem(),
                    (CityEntity) wheelLayout.getSecondWheelView().getCurrentItem(), (CountyEntity) wheelLayout.getThirdWheelView().getCurrentItem());
        }
    }

    private static class Provider implements LinkageProvider {
        private final List<ProvinceEntity> provinces;

        Provider(List<ProvinceEntity> provinces) {
            this.provinces = provinces;
        }

        @Override
        public List<?> provideFirstData() {
            return provinces;
        }

        @Override
        public List<?> linkageSecondData(int firstIndex) {
            return provinces.get(firstIndex).getCityList();
        }

        @Override
        public List<?> linkageThirdData(int firstIndex, int secondIndex) {
            return provinces.get(firstIndex).getCityList().get(secondIndex).getCountyList();
        }

        @Override
        public int findFirstIndex(Object firstValue) {
            return indexOf(provinces, firstValue);
        }

        @Override
        public int findSecondIndex(int firstIndex, Object secondValue) {
            return indexOf(linkageSecondData(firstIndex), secondValue);
        }

        @Override
        public int findThirdIndex(int firstIndex, int secondIndex, Object thirdValue) {
            return indexOf(linkageThirdData(firstIndex, secondIndex), thirdValue);
        }

        private static int indexOf(List<?> items, Object name) {
            for (int i = 0; i < items.size(); i++) if (items.get(i).toString().equals(name)) return i;
            return 0;
        }

        @Override
        public boolean firstLevelVisible() {
            return true;
        }

        @Override
        public boolean thirdLevelVisible() {
            return true;
        }
    }
}
