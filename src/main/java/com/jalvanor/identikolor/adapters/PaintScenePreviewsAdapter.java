/*
 * Pages through preview scenes in a ViewPager, building one fragment per PaintScenePreviewsModel:
 * an OpenCVFragment for the AR entry, a PaintSceneScrollViewPageFragment for user images and a
 * PaintSceneScrollViewPageFragmentStockImage for stock images. The constructor assembles the scene
 * list from stock images filtered by day and night use, optionally user preview photos from
 * KartModel and an optional AR entry, and can then cut it down to one scene. Fragments the pager
 * creates or reuses are recorded by position in mFragmentTags, which getFragment and
 * refreshStockImages read.
 */
package com.jalvanor.identikolor.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalvanor.identikolor.db.StockImageDataSource;
import com.jalvanor.identikolor.fragments.OpenCVFragment;
import com.jalvanor.identikolor.fragments.PaintSceneScrollViewPageFragment;
import com.jalvanor.identikolor.fragments.PaintSceneScrollViewPageFragmentStockImage;
import com.jalvanor.identikolor.interfaces.Refreshable;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.models.OpenCVFragmentSingleton;
import com.jalvanor.identikolor.models.PaintScenePreviewsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaintScenePreviewsAdapter extends FragmentStatePagerAdapter {

	private Context context;
	private List<PaintScenePreviewsModel> scenesDay;

	private boolean parentIsActivity;
	private boolean showARCV;
	/**
	 * Position-to-fragment map filled by both getItem and instantiateItem; positions never
	 * instantiated have no entry.
	 */
	private Map<Integer, Fragment> mFragmentTags;
	private FragmentManager fragmentManager;
	private String openCVFrKey;
	/**
	 * One-based index into the assembled scene list, or -1 to keep every scene.
	 */
	private int addOnlyThisImageIndex;

	public PaintScenePreviewsAdapter(FragmentManager fm, Context context, boolean day_use,
	                                 boolean night_use, boolean modal_use,
	                                 boolean show_ar, String openCVFrKey,
	                                 boolean parent_is_activity, int addOnlyThisImageIndex) {
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.fragmentManager = fm;
		this.context = context;
		this.parentIsActivity = parent_is_activity;
		this.openCVFrKey = openCVFrKey;
		this.addOnlyThisImageIndex = addOnlyThisImageIndex;
		if (mFragmentTags == null) {
			mFragmentTags = new HashMap<>();
		}
		scenesDay = new ArrayList<PaintScenePreviewsModel>();

		StockImageDataSource sid = new StockImageDataSource(this.context);
		scenesDay = sid.getAllDayImagesByUse(day_use, night_use);

		// Each photo list added here is pushed to the front one item at a time, so global photos
		// end up ahead of project photos and each list appears in reverse order.
		if (modal_use) {
			//per ora inseriamo le immagini del progetto nelle immagini in mostra tra quelle standard

			if(KartModel.getInstance().getCurrentProject()!=null){

				//project photos
				List<PaintScenePreviewsModel> userDayPreviewPhotos = KartModel.getInstance().getCurrentProject().getUserPreviewPhotos();
				if(userDayPreviewPhotos != null)
					this.addUserPreviewPhotosToScenes(userDayPreviewPhotos);

				//global photo
				if(KartModel.getInstance().getUserPreviewPhotos() != null){
					List<PaintScenePreviewsModel> userPreviewPhotos = KartModel.getInstance().getUserPreviewPhotos();
					if(userPreviewPhotos != null)
						this.addUserPreviewPhotosToScenes(userPreviewPhotos);
				}
			}else{
				//global photo
				if(KartModel.getInstance().getUserPreviewPhotos() != null){
					List<PaintScenePreviewsModel> userPreviewPhotos = KartModel.getInstance().getUserPreviewPhotos();
					if(userPreviewPhotos != null)
						this.addUserPreviewPhotosToScenes(userPreviewPhotos);
				}
			}
		}

        // The AR entry is inserted last at index 0, so it lands ahead of every user photo and
        // stock image.
        if (show_ar) {
            PaintScenePreviewsModel openCvScene = new PaintScenePreviewsModel();
            openCvScene.setARCV(true);
            scenesDay.add(0, openCvScene);
        }

        if (this.addOnlyThisImageIndex != -1) {
			// The index is one-based and counts the AR entry when show_ar is set: with the AR
			// entry present, 1 keeps the AR page and 2 keeps the first scene after it.
			PaintScenePreviewsModel previewImage = scenesDay.get(this.addOnlyThisImageIndex - 1);
			scenesDay = new ArrayList<>();
			scenesDay.add(previewImage);
		}
	}

	public void refreshStockImages() {
		for (int i = 0; i < scenesDay.size(); i++) {
			if (!scenesDay.get(i).isARCV()) {
				Fragment fr = getFragment(i);
				if (fr instanceof Refreshable) {
					((Refreshable)fr).refresh();
				}
			}
		}
	}

	private void addUserPreviewPhotosToScenes(List<PaintScenePreviewsModel> userDayPreviewPhotos){
		for(PaintScenePreviewsModel s : userDayPreviewPhotos){
			// Inserting at 0 reverses the input: photos [a, b] end up as b, a at the head of the
			// list.
			this.scenesDay.add(0, s);
		}
	}

	public List<PaintScenePreviewsModel> getScenesDay() {
		return scenesDay;
	}

	public void setScenesDay(List<PaintScenePreviewsModel> scenesDay) {
		this.scenesDay = scenesDay;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment frag;
		if (scenesDay.get(position).isARCV()) {
			// The superclass calls getItem only when it holds no fragment for the position, so
			// storing the result here also records fragments it reuses.
			frag = (OpenCVFragment) super.instantiateItem(container, position);
			mFragmentTags.put(position, frag);
			return frag;
		} else if (scenesDay.get(position).isUserImage()) {
			frag = (PaintSceneScrollViewPageFragment) super.instantiateItem(container, position);
			mFragmentTags.put(position, frag);
			return frag;

		} else {
			frag = (PaintSceneScrollViewPageFragmentStockImage) super.instantiateItem(container, position);
			mFragmentTags.put(position, frag);
			return frag;
		}
	}

	@Override
	public Fragment getItem(int position) {
		if (scenesDay.get(position).isARCV()) {
			OpenCVFragment openCVFragment = new OpenCVFragment();
			openCVFragment.setArguments(new Bundle());
			mFragmentTags.put(position, openCVFragment);
			Log.d("OpenCV PaintScenePVAdap", "Setto il fragment nel singleton: " + openCVFrKey + " ==> " + System.identityHashCode(openCVFragment));
			// The AR fragment is also registered in OpenCVFragmentSingleton under openCVFrKey, so
			// code holding that key can reach this instance.
			OpenCVFragmentSingleton.getInstance().setFragmentForKey(openCVFrKey, openCVFragment);
			return openCVFragment;
		} else if (scenesDay.get(position).isUserImage()) {
			PaintSceneScrollViewPageFragment frag = new PaintSceneScrollViewPageFragment();
			Bundle b = new Bundle();
			// The flag travels as an int, 1 or 0, under parent_is_activity, with the scene itself
			// as a Parcelable under scenedayres.
			b.putInt("parent_is_activity", (this.parentIsActivity ? 1 : 0));
			b.putParcelable("scenedayres",scenesDay.get(position));
			frag.setArguments(b);
			mFragmentTags.put(position, frag);
			return frag;
		} else {
			PaintSceneScrollViewPageFragmentStockImage frag = new PaintSceneScrollViewPageFragmentStockImage();
			Bundle b = new Bundle();
			b.putInt("parent_is_activity", (this.parentIsActivity ? 1 : 0));
			b.putParcelable("scenedayres",scenesDay.get(position));
			frag.setArguments(b);
			mFragmentTags.put(position, frag);
			return frag;
		}
	}

	public Fragment getFragment(int position) {
		return mFragmentTags.get(position);
	}

	@Override
	public int getCount() {
		return scenesDay.size();
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager saves no fragment state when its host saves its own.
		return null;
	}

    @Override
    public int getItemPosition(Object object) {
	    // POSITION_NONE makes the pager drop and rebuild every page on each notifyDataSetChanged,
	    // so a list swapped in through setScenesDay is shown in full.
	    return POSITION_NONE;
    }
}
