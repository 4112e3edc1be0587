/*
 * Shows inspection elements as rows, each holding a title and a nested list of inspection points
 * built from that element's minor and major defects. Each row's holder listens to its nested
 * VsInspectionPointAdapter. A point change refreshes every element row, and a remark change is
 * passed up to the listener given to the constructor.
 */
package vs.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import interfaces.IUpdateItemInspectionPoint;
import interfaces.IUpdateItemInspectionPointRemark;

import java.util.List;

import modelClasses.dvir.InspectionData;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;

public class VsInspectionElementAdapter extends RecyclerView.Adapter<VsInspectionElementAdapter.VsInspectionElementViewHolder>
{
    private List<InspectionElement> elements;
    private InspectionData inspectionData;
    private IUpdateItemInspectionPointRemark listenerRemark;
    /**
     * Set in onCreateViewHolder from the parent view, so it is only available once a holder has
     * been created. bind() relies on this.
     */
    Context context;

    public VsInspectionElementAdapter(List<InspectionElement> elementList, InspectionData inspectionData, IUpdateItemInspectionPointRemark listenerRemark)
    {
        this.elements = elementList;
        this.inspectionData = inspectionData;
        this.listenerRemark = listenerRemark;
    }

    /**
     * An inner (non-static) class, so it can use the outer adapter's context, listenerRemark and
     * notifyDataSetChanged.
     */
    class VsInspectionElementViewHolder extends RecyclerView.ViewHolder implements IUpdateItemInspectionPoint
    {
        private TextView name;
        private RecyclerView recyclerView;

        VsInspectionElementViewHolder(View view)
        {
            super(view);
            name = view.findViewById(R.id.tv_inspection_element_name);

            recyclerView = view.findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(view.getContext(), layoutManager.getOrientation());

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        void bind(InspectionElement element)
        {
            // The element title is a string resource, shown upper-cased in the device's default
            // locale.
            this.name.setText(context.getString(element.getResourceId()).toUpperCase());
            // A fresh nested adapter is built on every bind, so the point rows always reflect the
            // bound element and the shared inspection data.
            VsInspectionPointAdapter inspectionPointAdapter = new VsInspectionPointAdapter(element.getMinorDefects(), element.getMajorDefects(), inspectionData);
            inspectionPointAdapter.setListener(this);
            recyclerView.setAdapter(inspectionPointAdapter);
        }

        @Override
        public void OnChangedItem()
        {
            // Calls the outer adapter, so every element row rebinds and gets a new nested adapter.
            notifyDataSetChanged();
        }

        @Override
        public void OnChangedItemRemark(InspectionPoint point, int position)
        {
            // The remark callback is optional and is dropped when no listener was given.
            if ( listenerRemark!=null )
                listenerRemark.OnChangedItemRemark(point, position);
        }
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    @Override
    public void onBindViewHolder(VsInspectionElementViewHolder vsInspectionElementViewHolder, int index) {
        vsInspectionElementViewHolder.bind(elements.get(index));
    }

    @Override
    public VsInspectionElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_vs_recyclerview_inspection, parent, false);
        return new VsInspectionElementViewHolder(view);
    }

    public void setElements(List<InspectionElement> elements) {
        // Replaces the list by reference and redraws every row.
        this.elements = elements;
        notifyDataSetChanged();
    }
}
