/*
 * Feeds a list of Car records into list rows, turning each car's coordinates, timing fields and
 * model into a status icon, a name, an address and an update time. The fragment passed to the
 * constructor supplies the Activity used to inflate rows and a position-keyed map that picks the
 * row background, so the fragment must be attached and the map must hold an entry for every shown
 * position. setDatas only swaps the list reference and getView reads it on each call, so the
 * caller must notify the list after replacing data. Three private helpers pick offline, stop and
 * run icons with the same model-then-image precedence, and the signal helpers map raw strength
 * strings to drawable IDs.
 */
package com.privatro.baidumap.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privatro.baidumap.R;
import com.privatro.baidumap.fragment.TrackFragment;
import com.privatro.baidumap.model.Car;
import com.privatro.baidumap.model.Constant;
import com.privatro.baidumap.util.SystemUtil;

import java.text.ParseException;
import java.util.List;

public class TrackAdapter extends BaseAdapter {
    private static final String TAG = TrackAdapter.class.getSimpleName();
    /**
     * Null until setDatas is called; the count and item methods treat null as an empty list.
     */
    List<Car> carList = null;// 数据列表
    LayoutInflater mInflater = null;
    String flag = "False";
    /**
     * Source of the Activity for inflating rows and of hashMap, which getView reads by row
     * position to choose the background.
     */
    TrackFragment fragment;
    public TrackAdapter(TrackFragment fragment) {
       this.fragment = fragment;
    }

    /**
     * 传递数据列表
     * @param carList 数据源
     */
    public void setDatas(List<Car> carList) {
        // Stores the caller's list as it is, so later changes to it show up on the next redraw.
        this.carList = carList;
    }

    /**
     * 获取列表数据数目
     */
    @Override
    public int getCount() {
        return carList == null ? 0 : carList.size();
    }

    /**
     * 获取列表数据项目
     */
    @Override
    public Object getItem(int position) {
        return carList == null ? null : carList.get(position);
    }

    /**
     * 获取某一位置的项目ID
     */
    @Override
    public long getItemId(int position) {
        // The row position doubles as the ID, so IDs are not stable when the list is reordered.
        return carList == null ? 0 : position;
    }

    /**
     * 绘制Item的函数
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder= null;
        if (convertView == null) {
            // Needs the fragment to be attached, since the inflater comes from its Activity.
            LayoutInflater myInflater = (LayoutInflater) fragment.getActivity().getSystemService(
                    Activity.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attach set to false lets the row take the parent's layout
            // params while the ListView adds it itself.
            convertView = myInflater.inflate(R.layout.children_list, parent,
                    false);
            viewHolder = new ViewHolder();
            // Only the name, time, address and icon fields of the holder are filled here; its
            // other fields stay null.
            viewHolder.carName_tv = convertView.findViewById(R.id.tv_carName);
            // 更新时间
            viewHolder.gpstime_tv = (TextView) convertView.findViewById(R.id.tv_gpstime);
            // 地址
            viewHolder.address_tv = (TextView) convertView.findViewById(R.id.tv_addr);
            // 车辆状态
            viewHolder.status_img = (ImageView) convertView.findViewById(R.id.car_icon);
            // The holder is kept on the row so a recycled row skips the findViewById lookups in
            // the else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set a background because a recycled row still carries the background of
        // the position it last showed; a missing map entry would fail when the Boolean is unboxed.
        if (fragment.hashMap.get(position)) {
            convertView.setBackgroundColor(Color.parseColor("#F9D090"));
        } else {
            convertView.setBackgroundResource(R.drawable.child_list_bg);
        }

        // Skips filling rows whose position is outside the current list.
        if (position < carList.size()) {

            Car carMsg = carList.get(position);

            viewHolder.carName_tv.setText(carMsg.gettName());

            // 计算时间差
            try {
                String carImg = carMsg.getCarImg();
                // Keeps the image name up to its first dot, so "105.png" gives "105"; the image
                // name must contain a dot.
                String carImgFlag = carImg.substring(0, carImg.indexOf("."));
                // Any ParseException from these time calculations skips the rest of this block,
                // leaving whatever the recycled row last showed.
                long differ = SystemUtil.showTime(carMsg.getNowTime(), carMsg.getGpstime());
                long invaild = SystemUtil.showTime(carMsg.getNowTime(), carMsg.getEndtime());    // 当前时间到车到期的时间
                // Both coordinates being exactly 0 is handled first, so such a car shows the
                // offline icon whatever its times or stop value.
                if (Double.parseDouble(carMsg.getLat()) == 0 && Double.parseDouble(carMsg.getLon()) == 0) {
                    setCarLeavedImage(viewHolder, carMsg.getModel(), carImgFlag);
                    viewHolder.address_tv.setText(null);
                    viewHolder.gpstime_tv.setText(null);
                } else if(invaild > 0) {
                    setCarLeavedImage(viewHolder,carMsg.getModel(),carImgFlag);
                    viewHolder.address_tv.setText(null);
                    viewHolder.gpstime_tv.setText(null);
                } else if (differ > 900) {
                    // 如果超过15分钟轮迹点就设置为离线状态
                    // 车辆图标状态
                    setCarLeavedImage(viewHolder, carMsg.getModel(), carImgFlag);
                    // Tests bit 0x40 in both the ctrl and stat values; only when both are set is
                    // the offline icon replaced by the stop icon.
                    if ((Integer.parseInt(carMsg.getCtrl()) & 0x40) == 64 && (Integer.parseInt(carMsg.getStat()) & 0x40) == 64) {
                        setCarStopImage(viewHolder, carMsg.getModel(), carImgFlag);
                    }

                } else if (Integer.parseInt(carMsg.getStoptime()) == 0) {
                    setCarRunImage(viewHolder, carMsg.getModel(), carImgFlag);
                } else if (Integer.parseInt(carMsg.getStoptime()) > 0
                        && Integer.parseInt(carMsg.getStoptime()) <= 120) {
                    // A stop value from 1 to 120 picks the zd running icon by model list, with the
                    // GT02D model added to the electric-bike group; negative values match no
                    // branch and leave the icon unchanged.
                    if (Constant.RENMODEL.contains(carMsg.getModel())) {
                        viewHolder.status_img.setBackgroundResource(R.drawable.ren_run_zd);
                    } else if (Constant.DDCMODEL.contains(carMsg.getModel())
                            || "GT02D电动车".equals(carMsg.getModel())) {
                        viewHolder.status_img.setBackgroundResource(R.drawable.ddc_run_zd);
                    } else {
                        viewHolder.status_img.setBackgroundResource(R.drawable.sjc_run_zd);
                    }
                } else if (Integer.parseInt(carMsg.getStoptime()) > 120) {
                    setCarStopImage(viewHolder, carMsg.getModel(), carImgFlag);
                }
                // Runs after whichever branch above was taken.
                viewHolder.address_tv.setText(carMsg.getAddress());

                if (carMsg.getGpstime() != null && !"".equals(carMsg.getGpstime())) {
                    // Drops the first two characters, so a 19-character time string shows as 17
                    // characters.
                    viewHolder.gpstime_tv.setText(carMsg.getGpstime().substring(2));
                }


            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return convertView;
    }


    // 设置离线显示图标
    private void setCarLeavedImage(ViewHolder viewHolder, String model, String carImgFlag) {
        // Model names are checked before the image prefix, so model "ET100" with image "105.png"
        // still gets the ddc icon; any other car falls to the sjc icon.
        if ("GT03A".equals(model) || "GT03C".equals(model)) {
            viewHolder.status_img.setBackgroundResource(R.drawable.ren_leaved_zd);
        } else if ("ET100".equals(model) || "GT05C".equals(model) || "GT02D电动车".equals(model)) {
            viewHolder.status_img.setBackgroundResource(R.drawable.ddc_leaved_zd);
        } else if ("105".equals(carImgFlag)) {
            viewHolder.status_img.setBackgroundResource(R.drawable.ren_leaved_zd);
        } else if ("104".equals(carImgFlag) || "103".equals(carImgFlag)) {
            viewHolder.status_img.setBackgroundResource(R.drawable.ddc_leaved_zd);
        } else {
            viewHolder.status_img.setBackgroundResource(R.drawable.sjc_leaved_zd);
        }

    }

    // 设置停车的图片
    private void setCarStopImage(ViewHolder viewHolder, String model, String carImgFlag) {
        // Same precedence as setCarLeavedImage: model name first, then image prefix 105 or
        // 103/104, then the sjc default.
        if ("GT03A".equals(model) || "GT03C".equals(model)) {
            viewHolder.status_img.setBackgroundResource(R.drawable.ren_stop_zd);
        } else if ("ET100".equals(model) || "GT05C".equals(model) || "GT02D电动车".equals(model)) {
            viewHolder.status_img.setBackgroundResource(R.drawable.ddc_stop_zd);
        } else if ("105".equals(carImgFlag)) {
            viewHolder.status_img.setBackgroundResource(R.drawable.ren_stop_zd);
        } else if ("104".equals(carImgFlag) || "103".equals(carImgFlag)) {
            viewHolder.status_img.setBackgroundResource(R.drawable.ddc_stop_zd);
        } else {
            viewHolder.status_img.setBackgroundResource(R.drawable.sjc_stop_zd);
        }
    }

    // 设置运行的图片
    private void setCarRunImage(ViewHolder viewHolder, String model, String carImgFlag) {
        // Same precedence as the other two icon helpers, using the running drawables.
        if ("GT03A".equals(model) || "GT03C".equals(model)) {
            viewHolder.status_img.setBackgroundResource(R.drawable.ren_run_zd);
        } else if ("ET100".equals(model) || "GT05C".equals(model) || "GT02D电动车".equals(model)) {
            viewHolder.status_img.setBackgroundResource(R.drawable.ddc_run_zd);
        } else if ("105".equals(carImgFlag)) {
            viewHolder.status_img.setBackgroundResource(R.drawable.ren_run_zd);
        } else if ("104".equals(carImgFlag) || "103".equals(carImgFlag)) {
            viewHolder.status_img.setBackgroundResource(R.drawable.ddc_run_zd);
        } else {
            viewHolder.status_img.setBackgroundResource(R.drawable.sjc_run_zd);
        }
    }

    @Override
    public int getViewTypeCount() {
        // One row layout only, so every recycled row carries the ViewHolder set in getView.
        return 1;
    }

    /**
     * LH201型号的GSM信号显示
     */
    private int gsmsigLH201(Car car, long min) {

        int gsmsigs = 0;
        // The "anyType{}" value and any level outside 0 to 4 give 0; a gap above 900 picks the
        // gsml set, otherwise the gsm set.
        if (!"anyType{}".equals(car.getGsmsing())) {
            if (min > 900) {
                switch (Integer.parseInt(car.getGsmsing())) {
                    case 0:
                        gsmsigs = 0;
                        break;
                    case 1:
                        gsmsigs = R.drawable.gsml1;
                        break;
                    case 2:
                        gsmsigs = R.drawable.gsml2;
                        break;
                    case 3:
                        // Level 3 maps to the fourth image and level 4 to the fifth, so the third
                        // image is never used here.
                        gsmsigs = R.drawable.gsml4;
                        break;
                    case 4:
                        gsmsigs = R.drawable.gsml5;
                        break;
                    default:
                        break;
                }
            } else {
                switch (Integer.parseInt(car.getGsmsing())) {
                    case 0:
                        gsmsigs = 0;
                        break;
                    case 1:
                        gsmsigs = R.drawable.gsm1;
                        break;
                    case 2:
                        gsmsigs = R.drawable.gsm2;
                        break;
                    case 3:
                        gsmsigs = R.drawable.gsm4;
                        break;
                    case 4:
                        gsmsigs = R.drawable.gsm5;
                        break;
                    default:
                        break;
                }

            }
        }
        return gsmsigs;
    }

    /*
     * GSM信号数据处理
     */
    private int gsmsig(Car car, long min) {

        int gsmsigs = 0;
        // Same as gsmsigLH201 except levels 1 to 5 map one to one onto the five images.
        if (!"anyType{}".equals(car.getGsmsing())) {
            if (min > 900) {
                switch (Integer.parseInt(car.getGsmsing())) {
                    case 0:
                        gsmsigs = 0;
                        break;
                    case 1:
                        gsmsigs = R.drawable.gsml1;
                        break;
                    case 2:
                        gsmsigs = R.drawable.gsml2;
                        break;
                    case 3:
                        gsmsigs = R.drawable.gsml3;
                        break;
                    case 4:
                        gsmsigs = R.drawable.gsml4;
                        break;
                    case 5:
                        gsmsigs = R.drawable.gsml5;
                        break;
                    default:
                        break;
                }
            } else {
                switch (Integer.parseInt(car.getGsmsing())) {
                    case 0:
                        gsmsigs = 0;
                        break;
                    case 1:
                        gsmsigs = R.drawable.gsm1;
                        break;
                    case 2:
                        gsmsigs = R.drawable.gsm2;
                        break;
                    case 3:
                        gsmsigs = R.drawable.gsm3;
                        break;
                    case 4:
                        gsmsigs = R.drawable.gsm4;
                        break;
                    case 5:
                        gsmsigs = R.drawable.gsm5;
                        break;
                    default:
                        break;
                }

            }
        }
        return gsmsigs;
    }

    /*
     * GPS数据处理
     */

    private int gpssig(Car car, long min) {

        int gpssigs = 0;
        // A value from 0 to 99 is banded by the gap; any other value uses value % 100 and always
        // the gpsl set.
        if (!"anyType{}".equals(car.getGpssig())) {
            if (Integer.parseInt(car.getGpssig()) >= 0 && Integer.parseInt(car.getGpssig()) <= 99) {
                if (Integer.parseInt(car.getGpssig()) >= 0 && Integer.parseInt(car.getGpssig()) <= 3) {
                    if (min > 900) {
                        gpssigs = R.drawable.gpsl1;
                    } else {
                        gpssigs = R.drawable.gpsr1;
                    }

                } else if (Integer.parseInt(car.getGpssig()) >= 4 && Integer.parseInt(car.getGpssig()) <= 5) {
                    if (min > 900) {
                        gpssigs = R.drawable.gpsl2;
                    } else {
                        gpssigs = R.drawable.gpsy2;
                    }

                } else if (Integer.parseInt(car.getGpssig()) >= 6 && Integer.parseInt(car.getGpssig()) <= 7) {
                    if (min > 900) {
                        gpssigs = R.drawable.gpsl3;
                    } else {
                        gpssigs = R.drawable.gpsg3;
                    }

                } else if (Integer.parseInt(car.getGpssig()) >= 8 && Integer.parseInt(car.getGpssig()) <= 9) {
                    if (min > 900) {
                        gpssigs = R.drawable.gpsl4;
                    } else {
                        gpssigs = R.drawable.gpsg4;
                    }

                } else {
                    if (min > 900) {
                        gpssigs = R.drawable.gpsl5;
                    } else {
                        gpssigs = R.drawable.gpsg5;
                    }
                }
            } else {
                // For 105, 105 % 100 is 5, giving gpsl2; for -1 the remainder is -1, which fits no
                // band and falls through to gpsl5.
                if (Integer.parseInt(car.getGpssig()) % 100 >= 0 && Integer.parseInt(car.getGpssig()) % 100 <= 3) {
                    gpssigs = R.drawable.gpsl1;
                } else if (Integer.parseInt(car.getGpssig()) % 100 >= 4 && Integer.parseInt(car.getGpssig()) % 100 <= 5) {
                    gpssigs = R.drawable.gpsl2;
                } else if (Integer.parseInt(car.getGpssig()) % 100 >= 6 && Integer.parseInt(car.getGpssig()) % 100 <= 7) {
                    gpssigs = R.drawable.gpsl3;
                } else if (Integer.parseInt(car.getGpssig()) % 100 >= 8 && Integer.parseInt(car.getGpssig()) % 100 <= 9) {
                    gpssigs = R.drawable.gpsl4;
                } else {
                    gpssigs = R.drawable.gpsl5;
                }
            }
        }
        return gpssigs;
    }

    /*
     * 02B型号GPS数据处理
     */

    private int gpssig02b(Car car, long min) {

        int gpssigs = 0;
        if (!"anyType{}".equals(car.getGpssig())) {
            // Unlike gpssig, values above 9 or below 0 give 0 rather than a fifth level.
            if (Integer.parseInt(car.getGpssig()) >= 0 && Integer.parseInt(car.getGpssig()) <= 3) {
                if (min > 900) {
                    gpssigs = R.drawable.gpsl1;
                } else {
                    gpssigs = R.drawable.gpsr1;
                }
            } else if (Integer.parseInt(car.getGpssig()) >= 4 && Integer.parseInt(car.getGpssig()) <= 5) {
                if (min > 900) {
                    gpssigs = R.drawable.gpsl2;
                } else {
                    gpssigs = R.drawable.gpsy2;
                }

            } else if (Integer.parseInt(car.getGpssig()) >= 6 && Integer.parseInt(car.getGpssig()) <= 7) {
                if (min > 900) {
                    gpssigs = R.drawable.gpsl3;
                } else {
                    gpssigs = R.drawable.gpsg3;
                }

            } else if (Integer.parseInt(car.getGpssig()) >= 8 && Integer.parseInt(car.getGpssig()) <= 9) {
                if (min > 900) {
                    gpssigs = R.drawable.gpsl4;
                } else {
                    gpssigs = R.drawable.gpsg4;
                }

            } else {
                gpssigs = 0;
            }
        }
        return gpssigs;
    }

    /*
     * 02B型号GSM数据显示
     */

    private int gsmsig02b(Car car, long min) {

        int gsmsigs = 0;
        // Folds levels 0 to 9 onto five images: 0 and 1 show the first, 4 and 5 the fourth, 6 to 9
        // the fifth; other numbers give 0, and a non-numeric string makes parseInt throw.
        if (!"anyType{}".equals(car.getGsmsing())) {
            if (min > 900) {
                switch (Integer.parseInt(car.getGsmsing())) {
                    case 0:
                        gsmsigs = R.drawable.gsml1;
                        break;
                    case 1:
                        gsmsigs = R.drawable.gsml1;
                        break;
                    case 2:
                        gsmsigs = R.drawable.gsml2;
                        break;
                    case 3:
                        gsmsigs = R.drawable.gsml3;
                        break;
                    case 4:
                        gsmsigs = R.drawable.gsml4;
                        break;
                    case 5:
                        gsmsigs = R.drawable.gsml4;
                        break;
                    case 6:
                        gsmsigs = R.drawable.gsml5;
                        break;
                    case 7:
                        gsmsigs = R.drawable.gsml5;
                        break;
                    case 8:
                        gsmsigs = R.drawable.gsml5;
                        break;
                    case 9:
                        gsmsigs = R.drawable.gsml5;
                        break;
                    default:
                        gsmsigs = 0;
                        break;
                }
            } else {
                switch (Integer.parseInt(car.getGsmsing())) {
                    case 0:
                        gsmsigs = R.drawable.gsm1;
                        break;
                    case 1:
                        gsmsigs = R.drawable.gsm1;
                        break;
                    case 2:
                        gsmsigs = R.drawable.gsm2;
                        break;
                    case 3:
                        gsmsigs = R.drawable.gsm3;
                        break;
                    case 4:
                        gsmsigs = R.drawable.gsm4;
                        break;
                    case 5:
                        gsmsigs = R.drawable.gsm4;
                        break;
                    case 6:
                        gsmsigs = R.drawable.gsm5;
                        break;
                    case 7:
                        gsmsigs = R.drawable.gsm5;
                        break;
                    case 8:
                        gsmsigs = R.drawable.gsm5;
                        break;
                    case 9:
                        gsmsigs = R.drawable.gsm5;
                        break;
                    default:
                        gsmsigs = 0;
                        break;
                }
            }
        }
        return gsmsigs;
    }

}
