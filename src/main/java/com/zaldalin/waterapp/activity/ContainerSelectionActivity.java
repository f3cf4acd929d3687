/*
 * Lets the user pick two containers, a primary and a secondary, from a grid of available ones and
 * saves the pair. On resume it shows the session's current pair in two slots and loads the full
 * container list in the background. Once that list arrives, the grid shows every container except
 * the two held by the slots. Tapping a slot's delete icon frees it and returns its container to
 * the grid, and tapping a grid item fills the primary slot if it is empty and otherwise the
 * secondary slot. Each slot's state lives in fields (a selected flag, a volume and a code) plus
 * the slot layout's tag, which the save task reads; Done saves only when both slots are filled,
 * while a slot's edit icon saves and then opens the quantity screen.
 */
package com.zaldalin.waterapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.PrefsStore;
import app.core.SessionHelper;
import app.service.ContainerFacade;
import app.util2.ResourceHelper;
import app.util2.VolumeFormatter;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.model.Container;
import com.zaldalin.waterapp.model.UserContainer;
import com.zaldalin.waterapp.model.UserSettings;

import java.util.ArrayList;
import java.util.Locale;

public class ContainerSelectionActivity extends BaseActivity
{

    private Typeface titleTypeface;
    private Typeface bodyTypeface;
    private TextView secondaryShowBlank;
    private RelativeLayout primaryInfoLayout;
    private LinearLayout yourContainersLayout;
    private TextView capacityText;
    private TextView priorityText;
    private TextView primaryShowBlank;
    private LinearLayout addContainersLayout;
    private Button doneButton;
    private RelativeLayout secondaryInfoLayout;
    /**
     * Both flags start true and turn false when showSelectedContainers finds a slot with volume 0
     * or when a slot is removed; a grid click sets the filled slot's flag back to true.
     * confirmSelection saves only when both are true.
     */
    private boolean primarySelected = true;
    private boolean secondarySelected = true;
    /**
     * Volume and code together identify the container in each slot. Every filter matches a
     * container only when its volume is equal and its code matches ignoring case, so two
     * containers with the same code but different volumes count as distinct.
     */
    private float primaryVolume = 0;
    private float secondaryVolume = 0;
    /**
     * Null until showSelectedContainers runs; the list filters call equalsIgnoreCase on these
     * codes, so they must be set before any loaded list is filtered.
     */
    private String primaryCode = null;
    private String secondaryCode = null;
    /**
     * Read by SaveContainersTask after the save completes: true sends the user back to the
     * calculator, false opens the quantity screen for the edited slot.
     */
    private boolean returnToCalculator = true;
    private ImageView primaryEditButton;
    private ImageView secondaryEditButton;
    /**
     * Backing list of the grid. It is cleared and refilled in place after each change so the
     * adapter sees the new contents.
     */
    private ArrayList<Container> displayedContainers = new ArrayList<Container>();
    /**
     * Full list from the last load, and the starting point of every rebuild of the grid list. It
     * stays empty until LoadContainersTask finishes.
     */
    ArrayList<Container> allContainers = new ArrayList<Container>();

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The reverse slide animation plays after the default back handling.
        slideBackTransition();
    }

    /**
     * Both stay null until onContainersLoaded. The grid click handler uses adapter without a null
     * check, which holds because the grid gets its click listener only after the adapter is set.
     */
    GridView containerGrid = null;
    ContainerAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_selection_layout);
        // initViews finds the blank placeholders and the Done button that showSelectedContainers
        // relies on, so it must run before onResume.
        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        UserSettings userSettings = SessionHelper.getUserSettings();
        // Both the session's container pair and the user settings are required; without them
        // defaults are loaded instead of showing the slots.
        if (SessionHelper.getContainers() != null && userSettings != null)
        {
            // The load runs in the background and its result is delivered on the main thread after
            // onResume returns, so showSelectedContainers below has already set the slot codes and
            // volumes that the grid filter compares against.
            new LoadContainersTask().execute();
            showSelectedContainers();
        }
        else
        {
            loadDefaultSettings();
        }
    }

    private void confirmSelection()
    {
        if (primarySelected && secondarySelected)
        {
            // Reset because an earlier edit tap may have left the flag false; a null view is
            // passed because no edit icon started this save.
            returnToCalculator = true;
            new SaveContainersTask(null).execute();
        }
        else
        {
            showSelectionWarning();
        }
    }

    private void showSelectionWarning()
    {
        // Builds the message from the generic select text plus the name of whichever slot is
        // empty. For example, with only the secondary slot empty it reads the select text, a
        // space, then the secondary container text. It is called only when at least one slot is
        // empty, so one branch below always applies.
        StringBuilder errorBuffer = new StringBuilder("");
        errorBuffer.append(getResources().getString(R.string.select));
        errorBuffer.append(" ");
        if (!primarySelected && !secondarySelected)
        {
            errorBuffer.append(getResources().getString(R.string.primary_secondary_container));
        }
        else if (!primarySelected)
        {
            errorBuffer.append(getResources().getString(R.string.str_primary_container));
        }
        else if (!secondarySelected)
        {
            errorBuffer.append(getResources().getString(R.string.str_secondary_container));
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.please_select_two_container));
        // The OK button only dismisses the dialog; the selection is left as it is.
        alert.setPositiveButton(R.string.ok, new DismissDialogListener());
        alert.setMessage(errorBuffer.toString());
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Shows the currently selected primary and secondary containers
     */
    void showSelectedContainers()
    {

        // The session's selected container fills the primary slot and its unselected one fills the
        // secondary slot. Their codes also name the drawables and become the slot tags.
        UserContainer userPrimaryContainer = SessionHelper.findSelectedContainer();
        String primaryImage = userPrimaryContainer.getContainerCode();

        UserContainer userSecondaryContainer = SessionHelper.findUnselectedContainer();
        String secondaryImage = userSecondaryContainer.getContainerCode();

        primaryInfoLayout = (RelativeLayout) findViewById(R.id.realtiveLayoutPrimaryContainerInformation);
        // These locals shadow the capacityText and priorityText fields, which only the grid click
        // handler assigns.
        TextView capacityText = (TextView) primaryInfoLayout.findViewById(R.id.textViewContainerCapacity);
        TextView priorityText = (TextView) primaryInfoLayout.findViewById(R.id.textViewContainerPriority);
        ImageView primaryImageView = (ImageView) primaryInfoLayout.findViewById(R.id.imageViewSelectedContainer);
        ImageView deleteButton = (ImageView) primaryInfoLayout.findViewById(R.id.imageViewDelete);
        primaryEditButton = (ImageView) primaryInfoLayout.findViewById(R.id.imageViewEdit);

        secondaryInfoLayout = (RelativeLayout) findViewById(R.id.realtiveLayoutSecondryContainerInformation);
        ImageView secondaryDeleteButton = (ImageView) secondaryInfoLayout.findViewById(R.id.imageViewDelete);
        secondaryEditButton = (ImageView) secondaryInfoLayout.findViewById(R.id.imageViewEdit);
        TextView secondartCapcityText = (TextView) secondaryInfoLayout.findViewById(R.id.textViewContainerCapacity);
        TextView secondartPriorityText = (TextView) secondaryInfoLayout.findViewById(R.id.textViewContainerPriority);
        ImageView secondaryImageView = (ImageView) secondaryInfoLayout.findViewById(R.id.imageViewSelectedContainer);

        // The Japanese locale uses a fixed text size for the capacity texts
        if (Locale.getDefault().toString().equalsIgnoreCase("ja_JP"))
        {
            secondartCapcityText.setTextSize(12);
            capacityText.setTextSize(12);
        }

        // The priority label is shown only in the primary slot.
        secondartPriorityText.setVisibility(View.INVISIBLE);

        // One listener serves both delete icons; deselectContainer tells the slots apart by the
        // layout id.
        RemoveContainerListener removeContainerListener = new RemoveContainerListener();
        deleteButton.setOnClickListener(removeContainerListener);
        secondaryDeleteButton.setOnClickListener(removeContainerListener);

        primaryImageView.setImageDrawable(ResourceHelper.loadDrawable(this, primaryImage + "_image"));
        secondaryImageView.setImageDrawable(ResourceHelper.loadDrawable(this, secondaryImage + "_image"));

        // Both slots are first made visible; the volume checks below then switch any empty slot
        // back to its placeholder.
        primaryShowBlank.setVisibility(View.GONE);
        secondaryShowBlank.setVisibility(View.GONE);
        primaryInfoLayout.setVisibility(View.VISIBLE);
        secondaryInfoLayout.setVisibility(View.VISIBLE);
        // The tags carry the container codes that SaveContainersTask sends when saving.
        primaryInfoLayout.setTag(primaryImage);
        secondaryInfoLayout.setTag(secondaryImage);

        primaryVolume = userPrimaryContainer.getContainerVolume();
        secondaryVolume = userSecondaryContainer.getContainerVolume();

        primaryCode = userPrimaryContainer.getContainerCode();
        secondaryCode = userSecondaryContainer.getContainerCode();
        ContainerActionListener containerActionListener = new ContainerActionListener();
        primaryEditButton.setOnClickListener(containerActionListener);
        secondaryEditButton.setOnClickListener(containerActionListener);

        // A volume of 0 marks an empty slot. It shows the blank placeholder instead of the info
        // layout, even though the views were filled above, and counts as not selected.
        if (userPrimaryContainer.getContainerVolume() == 0)
        {
            primaryShowBlank.setVisibility(View.VISIBLE);
            primaryInfoLayout.setVisibility(View.GONE);
            primarySelected = false;
        }

        if (userSecondaryContainer.getContainerVolume() == 0)
        {
            secondaryShowBlank.setVisibility(View.VISIBLE);
            secondaryInfoLayout.setVisibility(View.GONE);
            secondarySelected = false;
        }

        // The texts are filled even for an empty slot, where they stay hidden behind the
        // placeholder.
        capacityText.setText(VolumeFormatter.formatVolumeWithUnit(userPrimaryContainer.getContainerVolume(), userPrimaryContainer.getContainerVolumeUnit(), 1));
        secondartCapcityText.setText(VolumeFormatter.formatVolumeWithUnit(userSecondaryContainer.getContainerVolume(), userSecondaryContainer.getContainerVolumeUnit(), 1));

        capacityText.setTypeface(bodyTypeface);
        secondartCapcityText.setTypeface(bodyTypeface);
        priorityText.setTypeface(titleTypeface);
    }

    public void initViews()
    {
        loadAd();
        setupActionBar();
        // The typefaces must be loaded before setSectionTitles, which applies them to the titles,
        // the placeholders and the Done button.
        titleTypeface = VolumeFormatter.getThinTypeface();
        bodyTypeface = VolumeFormatter.getRegularTypeface();

        yourContainersLayout = (LinearLayout) findViewById(R.id.linearLayoutYourContainers);
        addContainersLayout = (LinearLayout) findViewById(R.id.linearLayoutAddContainers);
        primaryShowBlank = (TextView) findViewById(R.id.textViewPrimaryShowBlank);
        secondaryShowBlank = (TextView) findViewById(R.id.textViewSecondryShowBlank);
        doneButton = (Button) findViewById(R.id.buttonDone);
        doneButton.setText(R.string.done);
        doneButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.done_tick, 0);

        DoneClickListener doneClickListener = new DoneClickListener();
        doneButton.setOnClickListener(doneClickListener);

        setSectionTitles();

    }

    /**
     * Get the section titles TextView, apply the typeface and set their texts
     */
    public void setSectionTitles()
    {
        // Both sections include the same title layout, so the same id is looked up inside each
        // section to reach that section's own title view.
        TextView selectedContainerTitle = (TextView) yourContainersLayout.findViewById(R.id.textViewTittleText);
        TextView availableContainerTitle = (TextView) addContainersLayout.findViewById(R.id.textViewTittleText);
        selectedContainerTitle.setTypeface(titleTypeface);
        availableContainerTitle.setTypeface(titleTypeface);
        primaryShowBlank.setTypeface(titleTypeface);
        secondaryShowBlank.setTypeface(titleTypeface);
        doneButton.setTypeface(titleTypeface);
        selectedContainerTitle.setText(R.string.selected_container);
        availableContainerTitle.setText(R.string.choose_new_containers);
    }

    private void removeContainer(View view)
    {
        // The delete icon sits two levels below the slot's RelativeLayout, so its grandparent is
        // the slot; changing that nesting in the layout breaks this cast.
        RelativeLayout containerLayout = (RelativeLayout) view.getParent().getParent();
        deselectContainer(containerLayout);
    }

    void deselectContainer(RelativeLayout view)
    {
        // Any layout other than the primary slot is handled as the secondary slot.
        if (view.getId() == R.id.realtiveLayoutPrimaryContainerInformation)
        {
            primaryShowBlank.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
            primarySelected = false;

            // The grid list is rebuilt from allContainers, leaving out only the container still
            // held by the secondary slot, so the removed primary container reappears in the grid.
            displayedContainers.clear();

            for (Container container : allContainers)
            {
                if (container.getContainerVolume() == secondaryVolume && secondaryCode.equalsIgnoreCase(container.getContainerCode()))
                {
                    primaryVolume = 0;
                    primaryCode = " ";
                }

                else
                {
                    displayedContainers.add(container);
                }
            }

            // Only notify after the list is rebuilt. The adapter reads displayedContainers
            // directly, so it sees the same list object. Before the list has loaded there is no
            // adapter yet, and the load filters by the freed slot.
            if (adapter != null)
                adapter.notifyDataSetChanged();
            // The primary volume and code are cleared after the rebuild. The slot keeps its old
            // tag, so a later save sends that code with the volume text 0.0.
            primaryVolume = 0;
            primaryCode = " ";
        }
        else
        {
            secondaryShowBlank.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
            secondarySelected = false;

            // Mirror of the primary branch: only the primary slot's container stays out of the
            // grid, and the removed secondary container reappears.
            displayedContainers.clear();

            for (Container container : allContainers)
            {
                if (container.getContainerVolume() == primaryVolume && primaryCode.equalsIgnoreCase(container.getContainerCode()))
                {
                    secondaryVolume = 0;
                    secondaryCode = " ";
                }

                else
                {
                    displayedContainers.add(container);
                }
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();

            secondaryVolume = 0;
            secondaryCode = " ";
        }

    }

    public void onContainersLoaded(ArrayList<Container> containerList)
    {
        displayedContainers = containerList;

        // Example: with primary code A at 500 and secondary code B at 1000, a loaded list of A
        // 500, A 1000 and B 1000 leaves only A 1000 in the grid.
        ArrayList<Container> displayedContainersCopy = new ArrayList<Container>();

        // Skip the containers that are already selected as primary or secondary.
        for (Container container : containerList)
        {
            if ((container.getContainerVolume() == primaryVolume && primaryCode.equalsIgnoreCase(container.getContainerCode()))
                    || (container.getContainerVolume() == secondaryVolume && secondaryCode.equalsIgnoreCase(container.getContainerCode())))
            {
                continue;
            }

            displayedContainersCopy.add(container);
        }

        // Keeping a new list means displayedContainers is never the same object as allContainers,
        // which the in-place clears in the click and remove handlers depend on.
        displayedContainers = displayedContainersCopy;

        containerGrid = (GridView) findViewById(R.id.gridView);
        // The adapter is created only once the list has loaded. Until then the adapter field is
        // null, and removing a container only frees its slot.
        adapter = new ContainerAdapter(displayedContainers);
        containerGrid.setAdapter(adapter);

        // The click listener is attached only once the adapter exists.
        ContainerItemClickListener itemClickListener = new ContainerItemClickListener();
        containerGrid.setOnItemClickListener(itemClickListener);
    }

    void onEditClicked(View view)
    {

        // Set before the task starts because onSaveSuccess reads it when the save completes. The
        // slide animation runs right away, not after the save.
        returnToCalculator = false;
        new SaveContainersTask(view).execute();
        slideForwardTransition();

    }

    private class ContainerActionListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            onEditClicked(v);

        }

    }

    private class RemoveContainerListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            removeContainer(view);

        }

    }

    private class DoneClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            confirmSelection();
        }

    }

    private class DismissDialogListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dismissDialog(dialog);
        }
    }

    private void dismissDialog(DialogInterface dialog)
    {
        dialog.dismiss();
    }

    private class ContainerAdapter extends BaseAdapter
    {

        ArrayList<Container> containers;

        public ContainerAdapter(ArrayList<Container> containers)
        {
            this.containers = containers;
        }

        @Override
        public int getCount()
        {
            return displayedContainers.size();
        }

        @Override
        public Object getItem(int position)
        {
            return displayedContainers.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Returns the index of the first element equal to the item at this position, which is
            // the position itself unless an earlier element compares equal.
            return displayedContainers.indexOf(displayedContainers.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ContainerViewHolder holder = null;

            // A new row is inflated only when the grid has no view to recycle. The holder stores
            // the row's child views, and the typefaces are applied once, at inflate time.
            if (convertView == null)
            {
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.include_container_selection_container_layout, parent, false);
                holder = new ContainerViewHolder();
                holder.containerImage = (ImageView) convertView.findViewById(R.id.imageViewContainerImage);
                holder.nameText = (TextView) convertView.findViewById(R.id.textViewContainerName);
                holder.volumeText = (TextView) convertView.findViewById(R.id.textViewContainervolume);

                holder.nameText.setTypeface(bodyTypeface);
                holder.volumeText.setTypeface(bodyTypeface);

                // The Japanese locale uses a fixed text size for the volume text
                if (Locale.getDefault().toString().equalsIgnoreCase("ja_JP"))
                {
                    holder.nameText.setTextSize(12);
                }

                convertView.setTag(holder);
            }

            else
            {
                holder = (ContainerViewHolder) convertView.getTag();
            }

            Container containerObj = (Container) getItem(position);
            // Display names come from a string resource named display_ plus the code, and images
            // from a drawable named the code plus _image.
            String displayName = ResourceHelper.getStringResource(ContainerSelectionActivity.this, "display_" + containerObj.getContainerCode());
            Drawable drawable = ResourceHelper.loadDrawable(ContainerSelectionActivity.this, containerObj.getContainerCode() + "_image");
            holder.containerImage.setImageDrawable(drawable);
            // nameText shows the formatted volume and volumeText shows the display name.
            holder.nameText.setText(VolumeFormatter.formatVolumeWithUnit(containerObj.getContainerVolume(), containerObj.getContainerVolumeUnitCode(), 1));
            holder.volumeText.setText(displayName);

            return convertView;
        }

    }

    /**
     * Holds one row's child views in the row's tag, so recycled rows skip the view lookups.
     */
    private class ContainerViewHolder
    {
        ImageView containerImage;
        TextView nameText;
        TextView volumeText;
    }

    private class ContainerItemClickListener implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // A visible primary placeholder means the primary slot is free and gets filled.
            // Otherwise the secondary slot is filled, replacing its container if it already holds
            // one.
            TextView primaryBlank = (TextView) findViewById(R.id.textViewPrimaryShowBlank);

            ImageView primaryImageView = null;
            RemoveContainerListener removeContainerListener = new RemoveContainerListener();

            if (primaryBlank.getVisibility() == View.VISIBLE)
            {
                primaryInfoLayout = (RelativeLayout) findViewById(R.id.realtiveLayoutPrimaryContainerInformation);
                primaryBlank.setVisibility(View.GONE);
                primaryInfoLayout.setVisibility(View.VISIBLE);
                primarySelected = true;
                capacityText = (TextView) primaryInfoLayout.findViewById(R.id.textViewContainerCapacity);
                priorityText = (TextView) primaryInfoLayout.findViewById(R.id.textViewContainerPriority);
                primaryImageView = (ImageView) primaryInfoLayout.findViewById(R.id.imageViewSelectedContainer);
                ImageView deleteButton = (ImageView) primaryInfoLayout.findViewById(R.id.imageViewDelete);
                deleteButton.setOnClickListener(removeContainerListener);
                // The item's code and volume are read here, before the grid list is cleared below;
                // after the clear, the position no longer points to this item.
                primaryInfoLayout.setTag(displayedContainers.get(position).getContainerCode());
                primaryVolume = displayedContainers.get(position).getContainerVolume();
                primaryCode = displayedContainers.get(position).getContainerCode();
            }

            else
            {
                secondaryInfoLayout = (RelativeLayout) findViewById(R.id.realtiveLayoutSecondryContainerInformation);
                secondaryShowBlank.setVisibility(View.GONE);
                secondaryInfoLayout.setVisibility(View.VISIBLE);
                secondarySelected = true;
                capacityText = (TextView) secondaryInfoLayout.findViewById(R.id.textViewContainerCapacity);
                priorityText = (TextView) secondaryInfoLayout.findViewById(R.id.textViewContainerPriority);
                primaryImageView = (ImageView) secondaryInfoLayout.findViewById(R.id.imageViewSelectedContainer);
                ImageView deleteButton = (ImageView) secondaryInfoLayout.findViewById(R.id.imageViewDelete);
                deleteButton.setOnClickListener(removeContainerListener);
                // Matches showSelectedContainers, which also hides the priority label in the
                // secondary slot.
                priorityText.setVisibility(View.INVISIBLE);
                secondaryInfoLayout.setTag(displayedContainers.get(position).getContainerCode());
                secondaryVolume = displayedContainers.get(position).getContainerVolume();
                secondaryCode = displayedContainers.get(position).getContainerCode();

            }

            // primaryImageView holds whichever slot's image view the branch above found; here the
            // drawable name comes from the container's own image field.
            primaryImageView.setImageDrawable(ResourceHelper.loadDrawable(ContainerSelectionActivity.this, displayedContainers.get(position).getContainerImage()));
            String capacity = VolumeFormatter.formatVolumeWithUnit(displayedContainers.get(position).getContainerVolume(), displayedContainers.get(position).getContainerVolumeUnitCode(), 1);
            capacityText.setText(capacity);

            // Rebuilt from allContainers without either slot's container. For example, after
            // picking the item at position 2 into the primary slot, that container and the
            // secondary one both drop out and the rest keep their order.
            displayedContainers.clear();

            for (Container container : allContainers)
            {
                if (container.getContainerVolume() == primaryVolume && primaryCode.equalsIgnoreCase(container.getContainerCode())
                        || (container.getContainerVolume() == secondaryVolume && secondaryCode.equalsIgnoreCase(container.getContainerCode())))
                {
                    continue;
                }

                displayedContainers.add(container);
            }

            adapter.notifyDataSetChanged();
        }

    }

    private class SaveContainersTask extends AsyncTask<Void, Void, Void>
    {

        /**
         * Captured on the background thread and checked in onPostExecute on the main thread, where
         * the UI can be updated.
         */
        private Exception saveError;
        /**
         * The edit icon that started the save, or null when Done started it; onSaveSuccess
         * compares it by reference with the two edit icons.
         */
        private View clickedView;

        public SaveContainersTask(View view)
        {
            clickedView = view;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Sends each slot's tag code with its volume as text; a float volume of 500 is
                // sent as 500.0.
                ContainerFacade.saveContainer((String) primaryInfoLayout.getTag(), String.valueOf(primaryVolume), (String) secondaryInfoLayout.getTag(), String.valueOf(secondaryVolume));
            }

            catch (Exception e)
            {
                saveError = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if (saveError == null)
            {
                onSaveSuccess();
            }
            else
            {
                logError(saveError);
            }
        }

        public void onSaveSuccess()
        {
            // The change marker is set whether the user goes back to the calculator or on to the
            // quantity screen.
            PrefsStore.setChangeMarker("is_container_changed");
            if (returnToCalculator)
            {
                Intent waterCalculatorIntent = new Intent(ContainerSelectionActivity.this, WaterCalculatorActivity.class);
                // On API 15 and below the new-task and clear-task flags are added. finishAffinity
                // then finishes this activity and the ones below it in the task that share its
                // affinity.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                {
                    waterCalculatorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(waterCalculatorIntent);
                androidx.core.app.ActivityCompat.finishAffinity(ContainerSelectionActivity.this);
                slideBackTransition();
            }
            else
            {
                // The extra tells the quantity screen which slot is being edited.
                if (clickedView == primaryEditButton)
                {
                    Intent containerIntent = new Intent(ContainerSelectionActivity.this, ContainerQuantityActivity.class);
                    containerIntent.putExtra("container_type", "primary_container");
                    startActivity(containerIntent);
                }
                else if (clickedView == secondaryEditButton)
                {
                    Intent containerIntent = new Intent(ContainerSelectionActivity.this, ContainerQuantityActivity.class);
                    containerIntent.putExtra("container_type", "secondary_container");
                    startActivity(containerIntent);
                }

            }
        }

        public void logError(Exception saveError)
        {
            // Failures are printed and shown as a short toast; the selection stays on screen so
            // the user can try again.
            System.out.println("exception : " + saveError);
            Toast.makeText(ContainerSelectionActivity.this, R.string.try_again_later, Toast.LENGTH_SHORT).show();
        }

    }

    private class LoadContainersTask extends AsyncTask<Void, Void, Void>
    {
        ArrayList<Container> loadedContainers;
        Exception loadError;

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                loadedContainers = ContainerFacade.getContainers();
                // allContainers is replaced with the loaded list here; onContainersLoaded receives
                // the same list object and filters a copy of it.
                allContainers = loadedContainers;
            }
            catch (Exception e)
            {
                loadError = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if (loadError == null)
            {
                onContainersLoaded(loadedContainers);
            }
            else
            {
                onLoadError(loadError);
            }
        }
    }

    public void onLoadError(Exception loadError)
    {
        // Only a toast is shown; the grid stays empty or keeps the list it already had.
        Toast.makeText(this, R.string.try_again_later, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSecondAction()
    {

    }

    @Override
    public void onFirstAction()
    {
        // Same load-and-show pair that onResume runs when the session data is present.
        new LoadContainersTask().execute();
        showSelectedContainers();

    }

}
