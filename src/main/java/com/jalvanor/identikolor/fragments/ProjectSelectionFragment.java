/*
 * Shows the user's saved projects in a list, opens one on tap and deletes several through a
 * long-press multi-select action bar. onCreate reads the launch flag and creates the project data
 * source, and onCreateView wires the list listeners. onCreateView then starts a thread that reads
 * user information and projects and, back on the UI thread, switches between the list and an empty
 * page and attaches the adapter. A tap loads the full project into the KartModel singleton and
 * dispatches "on_project_selected" to the host activity. Search text filters the adapter, and the
 * search item is hidden while no projects exist.
 */
package com.jalvanor.identikolor.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.adapters.ProjectAdapter;
import com.jalvanor.identikolor.db.ProjectDataSource;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.Project;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.models.KartModel;

import java.util.ArrayList;
import java.util.List;

public class ProjectSelectionFragment extends Fragment {

    /**
     * Argument key for a boolean; if it is absent, isFromHome stays false.
     */
    public static final String ARG = "ProjectSelectionFragment_arg";
    /**
     * Stays null until the background load assigns it; onPrepareOptionsMenu checks for null, so
     * the menu may be prepared before loading finishes.
     */
    private List<Project> data;
    private ListView list;
    private View emptyPage;
    private ProjectAdapter adapter;
    private ProjectDataSource projectDS;
    /**
     * Passed unchanged inside the selection event so the activity can tell how this screen was
     * reached.
     */
    private boolean isFromHome;

    public ProjectSelectionFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both checks are needed: the fragment may have no arguments bundle at all, or a bundle
        // without this key.
        if(getArguments() != null && getArguments().containsKey(ARG)){
            this.isFromHome = getArguments().getBoolean(ARG);
        }
        projectDS = new ProjectDataSource(this.getActivity());
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called, and the
        // search item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.project_list, container, false);

        emptyPage = rootView.findViewById(R.id.emptystate_page);
        list = rootView.findViewById(R.id.project_list);
        list.setTextFilterEnabled(true);
        list.setDivider(null);
        // In modal multiple-choice mode, a long press starts an ActionMode and each later tap
        // toggles a row, driving the callbacks below.
        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        list.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                // Here you can do something when items are selected/de-selected,
                // such as update the title in the CAB
                mode.setTitle(list.getCheckedItemCount() + "");
                // Only rows currently on screen get animated; animateRow ignores positions outside
                // the visible range.
                animateRow(position,checked);
                // Keeps each Project's own checked flag in step with the list's checked state.
                // The position is in the adapter's list, which a search may have filtered.
                ((Project) list.getItemAtPosition(position)).setChecked(checked);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Respond to clicks on the actions in the CAB
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        deleteSelectItems();
                        // Finishing the mode triggers onDestroyActionMode, which clears the
                        // remaining checks after the deletion.
                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate the menu for the CAB
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.cab_color_list, menu);
                // Returning true lets the action mode start; false would cancel it.
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Here you can make any necessary updates to the activity when
                // the CAB is removed. By default, selected items are deselected/unchecked.
                deselectAllItems();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Here you can perform updates to the CAB due to
                // an invalidate() request
                return false;
            }
        });

        // listening to single list item on click
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is in the adapter's list, which a search may have filtered.
                Project project = (Project) parent.getItemAtPosition(position);
                // The project is fetched again by id, so the model gets the stored record and its
                // colours rather than the list entry.
                Project complete = projectDS.getByKey(project.getId());
                KartModel.getInstance().setColorsList(complete.getColors());
                KartModel.getInstance().setCurrentProject(complete);
                // A freshly loaded project starts unmodified, so the model's dirty flag is reset.
                KartModel.getInstance().setDirty(false);
                if(getActivity() instanceof EventListener){
                    // Inside this anonymous listener, this is the OnItemClickListener, not the
                    // fragment, so that is the source object the event carries.
                    EventDelegate delegate = new EventDelegate("on_project_selected",this,isFromHome);
                    ((EventListener)getActivity()).onEventDispatch(delegate);
                }
            }
        });

        // The database reads run off the main thread; data is written here and only used by the UI
        // code posted through runOnUiThread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                UserInformationDataSource userDS = new UserInformationDataSource(ProjectSelectionFragment.this.getActivity());
                UserInformation info = userDS.getInformations();
                data = projectDS.getAll(info);

                // If the fragment was detached during the load, getActivity returns null and the
                // UI update is skipped.
                if(ProjectSelectionFragment.this.getActivity() != null) {
                    ProjectSelectionFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // updateLayout runs before the adapter is set, showing either the
                            // empty page or the list based on the loaded size.
                            updateLayout();
                            adapter = new ProjectAdapter(ProjectSelectionFragment.this.getActivity(), data);
                            list.setAdapter(adapter);
                        }
                    });
                }
            }
        });
        thread.start();

        return rootView;
    }

    private void animateRow(int position, boolean checked) {
        // Rows outside the visible range have no child view, so they are skipped and only their
        // checked state changes.
        if( position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition() ) {
            // Scales X from 1 to 0 about the horizontal centre while Y stays 1, so the view
            // squeezes to a vertical line and, with one reversed repeat, widens back: 150 ms in
            // and 150 ms out, 300 ms in all.
            final ScaleAnimation animation = new ScaleAnimation(
                    1.0f, 0.0f, 1.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, .5f,
                    Animation.ABSOLUTE, .0f
            );
            animation.setDuration(150);
            animation.setRepeatCount(1);
            animation.setRepeatMode(Animation.REVERSE);

            // Child views are indexed from the first visible row; with position 7 and first
            // visible 5, the row is child 2.
            final View row =  list.getChildAt(position - list.getFirstVisiblePosition());
            final TextView check = row.findViewById(R.id.color_type_check);
            final TextView color = row.findViewById(R.id.color_type);

            if(checked){
                animation.setAnimationListener(new Animation.AnimationListener() {
                    // The visibility swap runs only on the first start callback; after a repeat, a
                    // start callback just clears the flag, so the icons are not swapped back.
                    private boolean isRepeating = false;

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        isRepeating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        if(isRepeating) {
                            isRepeating = false;
                        } else {
                            // On selection the check mark replaces the colour marker at the start
                            // of the squeeze.
                            check.setVisibility(View.VISIBLE);
                            color.setVisibility(View.INVISIBLE);
                        }
                    }

                });

                // The check view is animated when selecting and the colour view when deselecting.
                check.startAnimation(animation);
            }
            else{
                animation.setAnimationListener(new Animation.AnimationListener() {
                    private boolean isRepeating = false;

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        isRepeating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        if(isRepeating) {
                            isRepeating = false;
                        } else {
                            // On deselection the colour marker returns and the check mark is
                            // hidden.
                            color.setVisibility(View.VISIBLE);
                            check.setVisibility(View.INVISIBLE);
                        }
                    }

                });

                color.startAnimation(animation);
            }
        }
    }

    private void deleteSelectItems() {
        // The checked array is keyed by list position, and positions never checked read as false.
        SparseBooleanArray selected = list.getCheckedItemPositions();
        List deletedList = new ArrayList();
        // Matches are collected and removed after the loop, so indices do not shift while checked
        // positions are still being read.
        // Checked positions are in the adapter's list, which a search may have filtered.
        for(int i=0; i < list.getCount(); i++){
            if(selected.get(i)){
                Project project = (Project) list.getItemAtPosition(i);
                deletedList.add(project);
                // Each project is deleted from storage as soon as it is found, before the adapter
                // is updated.
                projectDS.delete(project);

                // If the project open in the model is deleted, the model's current project is
                // cleared, so that project is no longer the open one.
                if(KartModel.getInstance().getCurrentProject() != null &&  project.getId() == KartModel.getInstance().getCurrentProject().getId()){
                    KartModel.getInstance().setCurrentProject(null);
                }
            }
        }

        // All deleted rows are removed from the adapter in one step, then the list is told to
        // redraw.
        adapter.removeAll(deletedList);
        adapter.notifyDataSetChanged();

        // Switches to the empty page when data.size() reads zero.
        updateLayout();
    }

    private void deselectAllItems() {
        // With no projects there is nothing to uncheck, so the loop is skipped.
        if(!data.isEmpty()) {
            SparseBooleanArray selected = list.getCheckedItemPositions();
            for (int i = 0; i < list.getCount(); i++) {
                if (selected.get(i)) {
                    // Unchecks the row in the list itself; the line below clears the Project's own
                    // flag to match.
                    list.setItemChecked(i, false);
                    ((Project) list.getItemAtPosition(i)).setChecked(false);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void updateLayout(){
        // Zero projects hides the list and shows the empty-state page; any other size does the
        // reverse.
        if(data.size() == 0){
            emptyPage.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
        else{
            emptyPage.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The title is set on every resume, so it is restored when returning from another screen.
        getActivity().setTitle(getString(R.string.project_selection_title));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.project_selection_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // The search widget is the action view of the search menu item.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves a submitted query to SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Before the background load attaches an adapter, typed text is ignored;
                // afterwards each change re-filters the visible rows.
                if (adapter != null) adapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem item = menu.findItem(R.id.action_search);

        // Search is hidden only when a loaded list is empty; while data is still null, the item
        // stays visible.
        if(data != null && data.size() == 0){
            item.setVisible(false);
        }
        else{
            item.setVisible(true);
        }

        super.onPrepareOptionsMenu(menu);
    }
}
