/*
 * Home screen with two buttons that send "on_new_selected" and "on_open_project_from_home" to the
 * host activity, but only when that activity implements EventListener. The open-project button is
 * shown only when ProjectDataSource reports projects for the stored user information. This check
 * runs each time the view is created.
 */
package com.jalvanor.identikolor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.db.ProjectDataSource;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;

public class HomeFragment extends Fragment
{
	private Button newProject;
	private Button openProject;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fr_home, container, false);
		
		this.newProject = (Button) view.findViewById(R.id.new_project);
		this.newProject.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (HomeFragment.this.getActivity() instanceof EventListener)
				{
					EventListener listener = (EventListener)HomeFragment.this.getActivity();
					// The sender passed is the click listener object, not the fragment.
					EventDelegate eventDelegate = new EventDelegate("on_new_selected", this);
					listener.onEventDispatch(eventDelegate);
				}
				
			}
			
		});
		
		this.openProject = (Button) view.findViewById(R.id.open_project);
		this.openProject.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (HomeFragment.this.getActivity() instanceof EventListener)
				{
					EventListener listener = (EventListener)HomeFragment.this.getActivity();
					EventDelegate eventDelegate = new EventDelegate("on_open_project_from_home", this);
					listener.onEventDispatch(eventDelegate);
				}
			}
		});
		
		
		ProjectDataSource projectDS = new ProjectDataSource(this.getActivity());
		UserInformationDataSource userInformationDS = new UserInformationDataSource(this.getActivity());
		
		// The stored user information decides which projects count when checking for existing
		// ones.
		UserInformation ui = userInformationDS.getInformations();
		
		if (projectDS.isProjectsPresents(ui))
		{
			this.openProject.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
			this.openProject.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The home screen shows an empty title bar.
		this.getActivity().setTitle("");
	}
}
