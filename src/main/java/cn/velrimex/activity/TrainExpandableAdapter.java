/*
 * Presents train search results as an expandable list. Each group row is a train with its times,
 * code and stations, and each child row is one seat class with its availability and an action
 * button. The button's label and listener depend on whether seats remain, on the stored isRefresh
 * preference, and on whether the activity is changing an existing ticket.
 */
package cn.velrimex.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.velrimex.activity.R;

import java.util.List;

import cn.velrimex.model.SeatAvailability;
import cn.velrimex.model.TrainInfo;
import cn.velrimex.util.StringUtils;

class TrainExpandableAdapter extends BaseExpandableListAdapter {
    Context context;
    private LayoutInflater inflater;
    private List groups;
    final ResultActivity activity;

    public TrainExpandableAdapter(ResultActivity activity, Context context, List trains) {
        this.activity = activity;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        groups = trains;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children come from the train's own seat list, so a child position indexes into getSeats
        // for that group.
        return ((TrainInfo) groups.get(groupPosition)).getSeats().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final TrainInfo group = (TrainInfo) groups.get(groupPosition);
        final SeatAvailability child = (SeatAvailability) group.getSeats().get(childPosition);
        // A new row is inflated on every call and convertView is ignored, so nothing from an
        // earlier row carries over, at the cost of inflating each time.
        convertView = inflater.inflate(R.layout.layout_train_item_child, null);
        TextView typeView = (TextView) convertView.findViewById(R.id.seatType);
        typeView.setText(child.getSeatType().getName());
        TextView numView = (TextView) convertView.findViewById(R.id.seatNo);
        numView.setText(child.describeSeatNo());
        TextView buyView = (TextView) convertView.findViewById(R.id.btnBuy);
        // 如果余票为无，字体变成黑色
        if (StringUtils.isEqual(child.describeSeatNo(), "无")) {
            // A describeSeatNo of "无" marks a class with no tickets left, and its count is drawn
            // in black.
            numView.setTextColor(context.getResources().getColor(R.color.black));
        }
        // 进入抢票页面
        if (StringUtils.isEqual(child.describeSeatNo(), "无")
                && activity.preferenceStore.getBooleanValue("isRefresh")) {
            // Reached only for a sold-out class while isRefresh is true; a sold-out class with
            // isRefresh false falls to the booking branch instead.
            buyView.setTextColor(context.getResources().getColor(R.color.black));
            buyView.setText("抢票");
            buyView.setOnClickListener(new BuyClickListener(this, group, child));
            // 改签隐藏刷新票按钮
            if (activity.isResign) {
                // During a change the button keeps its space in the layout but is hidden, so a
                // sold-out class offers no action.
                buyView.setVisibility(View.INVISIBLE);
            }
        } else {
            // 进入预订页面
            if (activity.isResign) {
                buyView.setText("改签");
            }
            // Every case that is not a grab books, including sold-out classes when isRefresh is
            // false; BookClickListener then chooses between the purchase and change screens.
            buyView.setOnClickListener(new BookClickListener(this, group, child));
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The size of that train's seat list bounds the childPosition values passed to getChild
        // and getChildView.
        return ((TrainInfo) groups.get(groupPosition)).getSeats().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        TrainInfo train = (TrainInfo) groups.get(groupPosition);
        convertView = inflater.inflate(R.layout.layout_train_item, null);
        TextView startText = (TextView) convertView.findViewById(R.id.startTime);
        startText.setText(train.getStartTime());
        TextView endText = (TextView) convertView.findViewById(R.id.endTime);
        endText.setText(train.getEndTime());
        TextView trainCodeText = (TextView) convertView.findViewById(R.id.stationTrainCode);
        trainCodeText.setText(train.getStationTrainCode());
        TextView fromText = (TextView) convertView.findViewById(R.id.fromStationName);
        fromText.setText(train.getFromStationName());
        TextView toText = (TextView) convertView.findViewById(R.id.toStationName);
        toText.setText(train.getToStationName());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not stay tied to a train when the list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
