/*
 * Drives a screen that turns one photo into a beat-synced video. Particle groups and components
 * are read from JSON assets, the user crops the photo, and a RhythmController then renders the
 * photo, a particle effect, a filter and a music range onto the surface view, and can export the
 * result. The chosen particle, track, range and cropped image live in fields, and every change
 * restarts the player with the full current set through the same start call. Editing panels are
 * added as children of the top or bottom container, and a back press closes the innermost open
 * layer first.
 */
package com.music.beat.slideshow.rhythm;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;

import base.lib.core.data.remote.download.DownloadListener;
import com.core.lib.util.asset.AssetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.music.beat.slideshow.R;
import com.music.beat.slideshow.activity.BaseActivity;
import com.music.beat.slideshow.ad.c.AdLevelManager;
import com.music.beat.slideshow.ad.c.InterstitialLevel;
import com.music.beat.slideshow.adapter.MusicListAdapter;
import com.music.beat.slideshow.adapter.spacing.SpacingItemDecoration;
import com.music.beat.slideshow.util.EventLogger;
import com.music.beat.slideshow.util.ToastHelper;
import com.music.beat.slideshow.common.ExitDialog;
import com.music.beat.slideshow.music.MusicActivity;
import com.music.beat.slideshow.rhythm.core.RhythmController;
import com.music.beat.slideshow.rhythm.core.RhythmSurfaceView;
import com.music.beat.slideshow.rhythm.crop.CropView;
import com.music.beat.slideshow.rhythm.particle.bean.Components;
import com.music.beat.slideshow.rhythm.particle.bean.Particle;
import com.music.beat.slideshow.rhythm.particle.bean.ParticleGroup;
import com.music.beat.slideshow.rhythm.view.GifLoadingOverlay;
import com.music.beat.slideshow.rhythm.view.ParticleListener;
import com.music.beat.slideshow.rhythm.view.RhythmFilterView;
import com.music.beat.slideshow.rhythm.view.RhythmMusicAdjustBar;
import com.music.beat.slideshow.rhythm.view.RhythmMusicBar;
import com.music.beat.slideshow.rhythm.view.pand.PandRecyclerView;
import com.music.beat.slideshow.widget.opbar.NormalOpBar;
import com.cynefen.videoeditor.material.store.music.MaterialStore;
import com.cynefen.videoeditor.material.store.music.MusicEntity;

import org.nordavia.lib.util.ScreenUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the listener for every panel it opens and the controller's callback, so
 * panel events and playback events all arrive here as interface calls.
 */
public class RhythmActivity extends BaseActivity implements View.OnClickListener, MusicListAdapter.MusicListener, RhythmMusicAdjustBar.AdjustListener, ParticleListener, RhythmController.RhythmCallback, RhythmFilterView.FilterListener,RhythmParticleView.ParticleSelectListener{

    /**
     * Photo path taken from the launching intent under "rhythm_user" and replaced when a new photo
     * is picked; when empty, setupViews and startRhythm do nothing.
     */
    private String imagePath;
    /**
     * Photo that was shown before the last pick, restored if the crop of the newly picked photo is
     * cancelled.
     */
    private String previousPath;
    /**
     * Output of the latest successful crop; once set, currentImagePath prefers it over imagePath.
     */
    private String croppedPath;

    private RhythmSurfaceView surfaceView;
    private ConstraintLayout rootLayout;
    private FrameLayout topContainer;
    private FrameLayout bottomContainer;
    private View progressView;
    private GifLoadingOverlay exportDialog;
    private RhythmFilterView filterView;

    /**
     * Parsed from particle.json in onCreate and left null if reading or parsing fails, in which
     * case no particle list adapter is built and getInitialParticle returns null.
     */
    private ArrayList<ParticleGroup> particleGroups = null;
    /**
     * Parsed from cps.json and handed unchanged to each particle panel, so it may be null there.
     */
    private List<Components> components = null;

    /**
     * Created only after the default track is stored locally, so it is null until the download
     * succeeds and stays null if it fails; every use checks for null.
     */
    private RhythmController player;

    private Particle currentParticle;
    private String musicPath;
    /**
     * -1 means no track has been picked from the music list yet, so the music bar is not told a
     * selection.
     */
    private int selectedMusicPos = -1;
    /**
     * Start and end of the music range in milliseconds; the initial 0 to 25000 covers the first 25
     * s of the default track.
     */
    private int rangeStart = 0;
    private int rangeEnd = 25000;
    /**
     * Track length in the entity's own time unit, which onMusicSelected multiplies by 1000 for the
     * range end; it stays 0 until a track is chosen.
     */
    private int musicDuration;
    /**
     * True until the first crop succeeds; it decides whether cancelling a crop closes the screen
     * and whether the preselected particle gets highlighted.
     */
    private boolean firstCrop = true;

    private ParticlePandAdapter particleAdapter;
    private InterstitialLevel interstitialAd;
    private int adCount = 0;

    /**
     * Wires the toolbar buttons, the slide animations of both panel containers and the horizontal
     * particle list. With no photo path it returns before any of this, leaving both containers
     * null, so the addTo methods later ignore every panel.
     */
    private void setupViews() {
        if (TextUtils.isEmpty(imagePath)) return;

        topContainer = findViewById(R.id.acts_rhythm_top_container);
        bottomContainer = findViewById(R.id.acts_rhythm_bottom_container);

        // Posted so it runs after layout; before that getHeight would return 0 and panels would
        // not slide at all.
        topContainer.post(new Runnable() {
            @Override
            public void run() {
                // A panel added here starts shifted down by the container's height and slides into
                // place in 150 ms; a removed panel slides back down the same distance.
                LayoutTransition transition = new LayoutTransition();
                transition.setDuration(150);
                transition.setAnimator(
                        LayoutTransition.APPEARING,
                        ObjectAnimator.ofFloat(null, "translationY",
                                topContainer.getHeight(), 0f));
                transition.setAnimator(
                        LayoutTransition.DISAPPEARING,
                        ObjectAnimator.ofFloat(null, "translationY",
                                0f, topContainer.getHeight()));
                topContainer.setLayoutTransition(transition);
            }
        });

        // Same slide setup as the top container, measured against the bottom container's height.
        bottomContainer.post(new Runnable() {
            @Override
            public void run() {
                LayoutTransition transition = new LayoutTransition();
                transition.setDuration(150);
                transition.setAnimator(
                        LayoutTransition.APPEARING,
                        ObjectAnimator.ofFloat(null, "translationY",
                                bottomContainer.getHeight(), 0f));
                transition.setAnimator(
                        LayoutTransition.DISAPPEARING,
                        ObjectAnimator.ofFloat(null, "translationY",
                                0f, bottomContainer.getHeight()));
                bottomContainer.setLayoutTransition(transition);
            }
        });

        findViewById(R.id.acts_rhythm_return).setOnClickListener(this);
        findViewById(R.id.acts_rhythm_save_btn).setOnClickListener(this);
        findViewById(R.id.acts_rhythm_photo).setOnClickListener(this);
        findViewById(R.id.acts_rhythm_filter).setOnClickListener(this);
        findViewById(R.id.acts_rhythm_music).setOnClickListener(this);
        findViewById(R.id.acts_rhythm_particle).setOnClickListener(this);

        PandRecyclerView recyclerView = findViewById(R.id.acts_rhythm_recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The same 3 dp gap, converted to pixels, is passed for all three spacing values.
        int space = ScreenUtil.dip2px(this, 3f);
        recyclerView.addItemDecoration(new SpacingItemDecoration(space, space, space));

        // The inner lists are built in the same order as particleGroups, so one group index
        // selects the same group in both arguments of the adapter.
        if (particleGroups != null && particleGroups.size() > 0) {
            List<List<Particle>> groups = new ArrayList<>();
            for (ParticleGroup item : particleGroups) {
                groups.add(item.getComponent());
            }

            particleAdapter = new ParticlePandAdapter(groups, particleGroups, recyclerView);
            particleAdapter.setSelectionListener(this);
            recyclerView.setAdapter(particleAdapter);
        }

        progressView = findViewById(R.id.acts_rhythm_progress);
    }

    /**
     * Starts loading the exit ad early so it has time to be ready when the user confirms exit; if
     * no ad slot is returned the field stays null and the exit path skips showing an ad.
     */
    private void loadInterstitialAd() {
        interstitialAd = AdLevelManager.getInstance().getInterstitialLevel("BACK_INTER");
        if (interstitialAd == null) {
            return;
        }
        interstitialAd.loadAd(RhythmActivity.this);
    }

    /**
     * Switches the surface between the preview layout, a 9:16 box between the menu and the top
     * container with 5 dp margins, and the full-screen layout used during export.
     */
    private void setPreviewLayout(boolean isPreview) {
        // Called from a posted runnable and from the back, pause and save paths, any of which may
        // run when the surface view was never found.
        if (surfaceView == null) return;

        ConstraintSet set = new ConstraintSet();
        if (isPreview) {
            set.connect(surfaceView.getId(), ConstraintSet.TOP, R.id.acts_pip_menu, ConstraintSet.BOTTOM);
            set.connect(surfaceView.getId(), ConstraintSet.BOTTOM, R.id.acts_rhythm_top_container, ConstraintSet.TOP);
            set.connect(surfaceView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(surfaceView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

            set.setDimensionRatio(surfaceView.getId(), "9:16");
            set.setMargin(surfaceView.getId(), ConstraintSet.TOP, ScreenUtil.dip2px(this, 5f));
            set.setMargin(surfaceView.getId(), ConstraintSet.BOTTOM, ScreenUtil.dip2px(this, 5f));

            set.applyTo(rootLayout);
        } else {
            // Full-screen surface while exporting
            set.connect(surfaceView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.connect(surfaceView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            set.connect(surfaceView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(surfaceView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            set.applyTo(rootLayout);

            // Besides the parent constraints, the size is forced to the full screen width and
            // height so the exported frame fills the display.
            ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
            if (params != null) {
                params.width = ScreenUtil.getScreenWidth(this);
                params.height = ScreenUtil.getScreenHeight(this);
                surfaceView.setLayoutParams(params);
            }
        }
    }

    /**
     * Panels fill the container. A non-zero child count is what handleBackPress treats as an open
     * bottom panel; a null view is ignored.
     */
    private void addToBottomContainer(View view) {
        if (bottomContainer == null) return;

        if (view != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            bottomContainer.addView(view, params);
        }
    }

    /**
     * Same as the bottom variant; filter, music, adjust and particle panels all go here.
     */
    private void addToTopContainer(View view) {
        if (topContainer == null) return;

        if (view != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            topContainer.addView(view, params);
        }
    }

    /**
     * Closes one layer per press, in order: the export overlay, then any bottom panel, then any
     * top panel, and only then the exit dialog. Each branch returns so that later layers stay
     * open.
     */
    private void handleBackPress() {
        if (exportDialog != null && exportDialog.isShowing()) {
            exportDialog.dismiss();
            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stopping and then ending the recording with discard aborts the running export; the
            // same pair is used in onPause and onDestroy.
            if (player != null) {
                player.stop();
                player.endRecording(true);
            }

            setPreviewLayout(true);
            return;
        }

        // The bottom container holds the crop panel, so this branch is taken while a crop is
        // pending, including the first crop of the screen.
        if (bottomContainer != null && bottomContainer.getChildCount() > 0) {
            int count = bottomContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = bottomContainer.getChildAt(i);
                if (view instanceof CropView) {
                    ((CropView) view).cancel();
                } else if (view instanceof NormalOpBar) {
                    ((NormalOpBar) view).dismiss();
                }
            }
            return;
        }

        if (topContainer != null && topContainer.getChildCount() > 0) {
            int count = topContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = topContainer.getChildAt(i);
                if (view instanceof NormalOpBar) {
                    ((NormalOpBar) view).dismiss();
                }
            }
            return;
        }

        // On confirm, the interstitial is shown if one was obtained and the activity finishes
        // right away in both cases.
        new ExitDialog(RhythmActivity.this, new ExitDialog.ExitListener() {
            @Override
            public void onConfirm() {
                if (interstitialAd != null) {
                    interstitialAd.show(RhythmActivity.this, null);
                }
                RhythmActivity.this.finish();
            }
        }).show();
    }

    /**
     * Makes sure the default track is stored, then creates the player, records the particle and
     * track path, and opens the crop panel. Playback begins only when the crop succeeds, because
     * onCropped issues the first start. If the download fails, the progress view is hidden and the
     * player stays null.
     */
    private void startRhythm(final Particle particle) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        // Default track, fetched before the first preview if not stored yet
        final MaterialStore store = new MaterialStore(RhythmActivity.this);
        final MusicEntity musicEntity = new MusicEntity();
        musicEntity.setName("Spectre");
        musicEntity.setAlbum("music/happiness/icon.png");
        musicEntity.setType(34);
        musicEntity.setUrl("music/happiness/spectre.mp3");
        musicEntity.setTime(28);

        // Both branches set the same state; the download branch does it in onSuccess, after hiding
        // the progress view.
        if (!store.isDownloaded(musicEntity)) {
            showProgress();
            store.download(musicEntity, new DownloadListener() {
                @Override
                public void onProgress(int p, int total) {
                }

                @Override
                public void onSuccess() {
                    dismissProgress();
                    player = new RhythmController(surfaceView, RhythmActivity.this);
                    player.setCallback(RhythmActivity.this);
                    currentParticle = particle;
                    musicPath = store.getLocalPath(musicEntity);
                    showCropView();
                }

                @Override
                public void onFailure() {
                    dismissProgress();
                }

                @Override
                public void onCancel() {

                }
            }, this);
        } else {
            // The range keeps its initial 0 to 25000 values and selectedMusicPos stays -1 for the
            // default track.
            player = new RhythmController(surfaceView, RhythmActivity.this);
            player.setCallback(RhythmActivity.this);
            currentParticle = particle;
            musicPath = store.getLocalPath(musicEntity);
            showCropView();
        }
    }

    /**
     * Every player start goes through here, so once a crop exists it is used instead of the raw
     * photo.
     */
    private String currentImagePath() {
        if(TextUtils.isEmpty(croppedPath)) {
            return imagePath;
        }
        return croppedPath;
    }

    /**
     * Export-finished callback. Both outcomes remove the overlay, clear keep-screen-on and return
     * to the preview layout; a null path means failure and shows a toast, otherwise the share
     * screen opens with the file.
     */
    @Override
    public void onVideoSaved(String path) {
        if (exportDialog != null) {
            exportDialog.dismiss();
            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setPreviewLayout(true);
        if (path == null) {
            ToastHelper.show(this, "Save failed", Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(this, RhythmShareActivity.class)
                .putExtra("uri", path)
                .putExtra("rhythm", true);
        startActivityForResult(intent, 0x102);

        EventLogger.logEvent(this, "rhythm", "rhythm", "saveDone");
    }

    /**
     * Stops playback so it does not keep running behind the music library screen.
     */
    @Override
    public void onPlusClicked() {
        if (player != null) {
            player.stop();
        }

        Intent intent = new Intent(this, MusicActivity.class)
                .putExtra("rhythm", true);
        startActivity(intent);
    }

    /**
     * The value goes straight to the player, which hands it back through getFilterProgress when
     * the filter panel is reopened.
     */
    @Override
    public void onTypeSelected(final int type) {
        if (player != null) {
            player.setFilterStrength(type);
        }

        EventLogger.logEvent(this, "rhythm", "filter", type + "");
    }

    /**
     * Paired with onStarted, so the progress view is visible exactly while the player reports
     * being stopped.
     */
    @Override
    public void onStopped() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only entries of type 35 are handled; their URL is used directly as the path, and the range
     * comes from the caller instead of the full track.
     */
    @Override
    public void onMusicAdded(int selectPos, MusicEntity musicEntity, int start, int end) {
        // The choice is kept even without a player (the default track's download failed).
        if (musicEntity != null && musicEntity.getType() == 35) {
            musicPath = musicEntity.getUrl();
            selectedMusicPos = selectPos;
            musicDuration = musicEntity.getTime();
            rangeStart = start;
            rangeEnd = end;

            if (player != null) {
                player.start(currentParticle, musicPath, rangeStart, rangeEnd, currentImagePath(), false);
            }

            EventLogger.logEvent(this, "rhythm", "music_lib", musicEntity.getName());
        }
    }

    /**
     * replace returns a new particle, which becomes the current one; the call is ignored before
     * any particle exists.
     */
    @Override
    public void onItemSelected(Components c) {
        if (currentParticle == null || c == null) return;

        currentParticle = currentParticle.replace(c);
        if (player != null) {
            player.start(currentParticle, musicPath, rangeStart, rangeEnd, currentImagePath(), false);
        }
    }

    /**
     * Unlike onMusicAdded this is ignored while there is no player. The range is reset to the
     * whole track; for example, a time of 30 gives 0 to 30000 ms.
     */
    @Override
    public void onMusicSelected(int selectPos, MusicEntity musicEntity) {
        if (musicEntity != null && player != null) {
            MaterialStore store = new MaterialStore(this);
            musicPath = musicEntity.getType() == 35 ?
                    musicEntity.getUrl() : store.getLocalPath(musicEntity);
            selectedMusicPos = selectPos;
            musicDuration = musicEntity.getTime();
            rangeStart = 0;
            rangeEnd = musicEntity.getTime() * 1000;

            player.start(currentParticle, musicPath, rangeStart, rangeEnd, currentImagePath(), false);

            EventLogger.logEvent(this, "rhythm", "music", musicEntity.getName());
        }
    }

    @Override
    public void onLevel(float level) {
        // The field keeps the last filter panel even after it is removed, so the parent check
        // limits beats to a panel that is still on screen.
        if (filterView != null && filterView.getParent() != null) {
            // A level of 0.35 or more is a beat, which restarts the filter icons' pulse.
            filterView.setBeat(level >= 0.35f);
        }
    }

    /**
     * Only the photo picker result is handled. The old path is kept in previousPath and the crop
     * panel opens; croppedPath still holds the previous crop until the new one succeeds.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0x123) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String path = data.getStringExtra("rhythm_user");
                    if (!TextUtils.isEmpty(path)) {
                        previousPath = imagePath;
                        imagePath = path;
                        showCropView();
                    }
                }
            }
        }
    }

    /**
     * Handles toolbar buttons and taps on the surface view. Panel buttons create a fresh panel on
     * each click.
     */
    @Override
    public void onClick(View v) {
        // Only the branches that set a name reach the module log at the end; the others return early
        // and are not logged under "module".
        String name = "";
        int id = v.getId();
        if (id == R.id.acts_rhythm_return) {
                handleBackPress();
                return;
        } else if (id == R.id.acts_rhythm_save_btn) {
                // The surface is switched to full screen before the overlay is shown and the
                // export starts, and the screen is kept on until the save ends or is aborted.
                setPreviewLayout(false);

                if (exportDialog == null) {
                    exportDialog = new GifLoadingOverlay();
                }
                exportDialog.show(this, (ViewGroup) getWindow().getDecorView());
                try {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (player != null) {
                    player.export();
                }
                EventLogger.logEvent(this, "rhythm", "rhythm", "saveStart");

                // currentParticle can be null here, for example when no particle was parsed; the
                // resulting exception is caught so the export is not affected.
                try {
                    if (!TextUtils.isEmpty(currentParticle.getName())
                            && !TextUtils.isEmpty(currentParticle.getParticleName())) {
                        EventLogger.logEvent(this, "rhythm_use",
                                currentParticle.getName(),
                                currentParticle.getParticleName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
        } else if (id == R.id.acts_rhythm_photo) {
                if (player != null) {
                    player.stop();
                }
                startActivityForResult(
                        new Intent(this, RhythmPhoto.class)
                                .putExtra("rhythm_user_result", true), 0x123);
                name = "add";
        } else if (id == R.id.acts_rhythm_filter) {
                // The field is replaced so that onLevel and onTick update the newest filter panel.
                filterView = new RhythmFilterView(this);
                filterView.setFilterListener(this);
                if (player != null) {
                    filterView.setSelectType(player.getFilterProgress());
                }
                addToTopContainer(filterView);
                name = "filter";
        } else if (id == R.id.acts_rhythm_music) {
                RhythmMusicBar rhythmMusicBar = new RhythmMusicBar(this);
                rhythmMusicBar.setRhythmMusic(this);
                if (selectedMusicPos != -1) {
                    rhythmMusicBar.setCurSelectedPos(selectedMusicPos);
                }
                addToTopContainer(rhythmMusicBar);
                name = "music";
        } else if (id == R.id.acts_rhythm_particle) {
                RhythmParticleView view = new RhythmParticleView(this);
                view.setSelectListener(this);
                view.setParticles(components);
                addToTopContainer(view);
                name = "particle";
        } else if (id == R.id.acts_rhythm_player) {
                if (player != null && !player.isPlaying()) {
                    player.start(currentParticle, musicPath, rangeStart, rangeEnd, currentImagePath(), false);
                } else {
                    if (player != null) {
                        player.stop();
                    }
                }
                return;
        } else {
                return;
        }

        EventLogger.logEvent(this, "rhythm", "module", name);
    }

    /**
     * The assets are parsed before getInitialParticle and setupViews because both read
     * particleGroups. startRhythm comes after setupViews and after the surface view is found,
     * since the player is built on that view.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.acts_rhythm);
        imagePath = getIntent().getStringExtra("rhythm_user");
        try {
            Gson gson = new Gson();
            // A missing or malformed asset is only logged and leaves particleGroups null.
            String particleOnline = AssetUtil.readAsset("particle.json", this);
            Type type = new TypeToken<ArrayList<ParticleGroup>>() {
            }.getType();
            particleGroups = gson.fromJson(particleOnline, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Gson gson = new Gson();
            String componentsStr = AssetUtil.readAsset("cps.json", this);
            Type type = new TypeToken<ArrayList<Components>>() {
            }.getType();
            components = gson.fromJson(componentsStr, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Particle firstParticle = getInitialParticle();
        surfaceView = findViewById(R.id.acts_rhythm_player);
        rootLayout = findViewById(R.id.acts_rhythm_root);
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                setPreviewLayout(true);
            }
        });
        surfaceView.setOnClickListener(this);
        setupViews();
        startRhythm(firstParticle);
        loadInterstitialAd();
    }

    /**
     * The ad is released before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.release();
            interstitialAd = null;
        }

        // The player is stopped after super.onDestroy; any export in progress is ended and
        // dropped.
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.endRecording(true);
        }
    }

    /**
     * The hardware back key goes through the same layered handler and is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * While an export is running it is aborted exactly as on a back press; otherwise playback is
     * only stopped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (exportDialog != null && exportDialog.isShowing()) {
            exportDialog.dismiss();
            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (player != null) {
                player.stop();
                player.endRecording(true);
            }

            setPreviewLayout(true);
        } else {
            if (player != null) {
                player.stop();
            }
        }

    }

    /**
     * Playback is not resumed here; a tap on the surface view starts it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Applies the range confirmed in the adjust panel and restarts playback from it.
     */
    @Override
    public void onAdjustConfirmed(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
        if (player != null) {
            player.start(currentParticle, musicPath, rangeStart, rangeEnd, currentImagePath(), false);
        }
    }

    @Override
    public void onStarted() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the range adjust panel, preloaded with the current track length and range.
     */
    @Override
    public void onSelectedAgain() {
        RhythmMusicAdjustBar rhythmMusicAdjustBar = new RhythmMusicAdjustBar(this);
        rhythmMusicAdjustBar.setMusicDuration(musicDuration);
        rhythmMusicAdjustBar.setClipRange(rangeStart, rangeEnd);
        rhythmMusicAdjustBar.setMusicAdjust(this);
        addToTopContainer(rhythmMusicAdjustBar);
    }

    /**
     * Refreshes the filter icons and, while an export overlay exists, its progress. For example,
     * with a range of 5000 to 45000 the span is capped at 25000, so position 15000 shows (10000 /
     * 25000) × 95 = 38.
     */
    @Override
    public void onTick() {
        if (filterView != null && filterView.getParent() != null) {
            filterView.refreshIcon(this);
        }
        if (player != null && exportDialog != null) {
            try {
                // Position within the recorded part of the range, which MusicPlayer ends after
                // 25 s, shown as up to 95%
                float progress = ((float) (player.getPosition() - rangeStart) / (float) Math.min(rangeEnd - rangeStart, 25000)) * 95f;
                exportDialog.setProgress(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A particle with the same name as the current one is ignored, so reselecting it does not
     * restart playback. A null particle is accepted and clears the current one.
     */
    @Override
    public void onParticle(final Particle particle) {
        if (currentParticle != null && particle != null
                && TextUtils.equals(currentParticle.getName(), particle.getName())) {
            return;
        }
        currentParticle = particle;
        if (player != null) {
            player.start(particle, musicPath, rangeStart, rangeEnd, currentImagePath(), false);
        }
        if (particle != null) {
            EventLogger.logEvent(this, "rhythm", "particle", particle.getName());
        }
    }

    /**
     * Opens the crop panel for imagePath at the bottom. A successful crop stores the output and
     * restarts playback; the first one also highlights the particle preselected by the intent, 500
     * ms later.
     */
    public void showCropView() {
        CropView cropView = new CropView(this);
        cropView.setImgPath(imagePath);
        cropView.setCropListener(new CropView.CropListener() {
            @Override
            public void onCropped(String output) {
                croppedPath = output;
                if (player != null) {
                    player.start(currentParticle, musicPath, rangeStart, rangeEnd, currentImagePath(), false);
                }

                if (firstCrop) {
                    firstCrop = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (particleAdapter != null) {
                                int groupIndex = getIntent().getIntExtra("s_1", 0);
                                int itemIndex = getIntent().getIntExtra("s_2", 0);
                                // "s_1" is the group and "s_2" the item inside it, the order
                                // getInitialParticle uses.
                                particleAdapter.selectItem(groupIndex, itemIndex);
                                particleAdapter.selectGroup(groupIndex);
                            }
                        }
                    }, 500);
                }
            }

            // Cancelling the first crop closes the screen because no image has been confirmed yet.
            // A later cancel only restores the previous photo path, and croppedPath keeps the
            // earlier crop.
            @Override
            public void onCancel() {
                if (firstCrop) {
                    RhythmActivity.this.finish();
                } else {
                    imagePath = previousPath;
                }
            }
        });
        addToBottomContainer(cropView);
    }

    /**
     * Uses the group and item indices from the intent. If particleGroups is null or either index
     * is out of range, the exception is caught and the first item of the first group is used; for
     * example, s_1 = 2 and s_2 = 5 against a group of 3 items falls back to group 0, item 0. The
     * result is null if that also fails.
     */
    public Particle getInitialParticle() {
        try {
            int groupIndex = getIntent().getIntExtra("s_1", 0);
            int itemIndex = getIntent().getIntExtra("s_2", 0);
            return particleGroups.get(groupIndex).getComponent().get(itemIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            return particleGroups.get(0).getComponent().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
