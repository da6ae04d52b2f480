/*
 * Creates a new TV room or edits an existing one, depending on whether the launching intent
 * carries a room id. In create mode the form may start with one show chip built from brand extras.
 * In edit mode a loading view is shown, the privacy choice is locked, and the activity registers
 * with the shared current-room manager; its first onRoomChanged callback fills the form. Adding or
 * removing show chips adds or removes that brand's images in the image picker, and every edit
 * re-checks whether the save button may be enabled. Saving sends a create or edit request through
 * the room manager, tagged with TAG so that onStop can cancel it.
 */
package com.beldetro.android.caa.ui.tvrooms;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsEditorImageManager;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsMembersManager;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsRoomManager;
import com.beldetro.android.caa.tvrooms.models.TvRoomsEditorSuggestionChipModel;
import com.beldetro.android.caa.tvrooms.models.data.Nodes;
import com.beldetro.android.caa.tvrooms.models.data.RoomImageUploadResponse;
import com.beldetro.android.caa.tvrooms.models.data.RoomUserStatus;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomUser;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.ui.invite.InviteFriendsActivity;
import com.beldetro.android.caa.ui.shared.ChipMultiAutoCompleteTextView;
import com.beldetro.android.caa.ui.shared.HorizontalListView;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.actionbar.ActionBarTwoButtonCabView;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.comms.ServerErrorModel;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import images.UploadController;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Acts both as the upload listener for a custom room image and as an observer of the current room,
 * which supplies the data used to fill the form in edit mode.
 */
public class TvRoomsEditorActivity extends ZeeActivityBase implements UploadController.OnUploadCompleteListener<RoomImageUploadResponse>, TvRCurrentRoomManager.TvRCurrentRoomObserver {
    /**
     * Intent extra keys written by the start overloads and read back in handleIntent, so both
     * sides must use the same constants.
     */
    private static final String EXTRAS_ROOM_ID = "roomId";
    private static final String EXTRAS_BRAND_ID = "brandId";
    private static final String EXTRAS_BRAND_TITLE = "BrandTitle";

    private EditText mRoomNameEditText;
    private EditText mRoomDescriptionEditText;
    private ChipMultiAutoCompleteTextView mChipShowsTextView;
    private Spinner mStateSpinner;
    private RadioGroup mPrivacyRadioButtonView;
    private HorizontalListView mImagePicker;

    private TvRoomsRoomManager mRoomManager;
    private TvRoomsEditorSuggestionChipModel mInitialChip;
    private ActionBarTwoButtonCabView mCab;
    private UploadController<RoomImageUploadResponse> mImageUploadController;
    /**
     * Starts as PUBLIC and changes only through a privacy radio click or the privacy of the loaded
     * room in onRoomChanged.
     */
    private TvRoomsRoom.TvRoomPrivacyType mTvRoomPrivacyType = TvRoomsRoom.TvRoomPrivacyType.PUBLIC;
    private TvRoomsEditorImageAdapter mImageAdapter;
    private TvRoomsEditorImageManager mImageManager;
    /**
     * Null or empty means the activity is creating a room; any other value is the id of the room
     * being edited and observed.
     */
    private String mRoomId;
    private TvRCurrentRoomManager mCurrentRoomManager;
    private View mLoadingView;
    /**
     * Makes onRoomChanged fill the form only once; without it, every later room update would add
     * the brand chips again and overwrite the text the user has typed.
     */
    private boolean mInitiatedFields;
    /**
     * Set in onPause so onResume knows it must register again; it is still false on the first
     * resume, when loadEditorContent has already registered, which avoids registering twice.
     */
    private boolean mObserverUnregistered;

    private static final String TAG = TvRoomsEditorActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first because loadEditorContent depends on mRoomId and mInitialChip.
        handleIntent(getIntent());
        mRoomManager = new TvRoomsRoomManager(mVolleyRequestQueue, mBus);
        mCurrentRoomManager = BeldetroApplication.get(TvRCurrentRoomManager.class);
        setContentView(R.layout.tvrooms_editor);
        initEditorViews();
        initContextualActionBar();
        // Comes after initEditorViews() because loadEditorContent() uses mLoadingView and the
        // privacy radio group.
        //Loads the initial chip (if there is one) when creating, or the actual rooms items when editing.
        loadEditorContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown; the actions live in the
        // two-button contextual bar instead.
        return false; //hide menu
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Create mode has no room to observe, so it never registers here; edit mode registers
        // again only after a pause has unregistered it.
        if (mObserverUnregistered && !isCreating()) {
            mObserverUnregistered = false;
            mCurrentRoomManager.registerObserverOf(mRoomId, this, getSupportFragmentManager());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters on every pause, whatever the mode, and records that so onResume can pair it
        // with one registration.
        mCurrentRoomManager.unregisterObserver(this);
        mObserverUnregistered = true;
    }

    @Override
    protected void onStop() {
        // Cancels queued Volley requests tagged with TAG, the tag given to the room manager for
        // create and edit, so their callbacks don't reach a stopped activity.
        mVolleyRequestQueue.cancelAll(TAG);
        mImageManager.stop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The controller exists only after onRoomChanged has seen the custom-image permission, so
        // in create mode activity results are not forwarded.
        if (mImageUploadController != null) {
            mImageUploadController.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The privacy changes only when the clicked button ends up checked; for example, tapping the
     * private button sets INVITE_ONLY, and an unchecked callback leaves the current value alone.
     */
    public void onRadioPrivacyButtonClicked(View view) {
        boolean isChecked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.tvrooms_room_editor_radioprivacy_public:
                if (isChecked) {
                    mTvRoomPrivacyType = TvRoomsRoom.TvRoomPrivacyType.PUBLIC;
                }
                break;
            case R.id.tvrooms_room_editor_radioprivacy_private:
                if (isChecked) {
                    mTvRoomPrivacyType = TvRoomsRoom.TvRoomPrivacyType.INVITE_ONLY;
                }
                break;
        }
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            //Load the suggestion
            String brandId = intent.getStringExtra(EXTRAS_BRAND_ID);
            String brandTitle = intent.getStringExtra(EXTRAS_BRAND_TITLE);
            // A chip is built only when both extras are non-empty; a brand id with an empty title
            // gives no initial chip.
            if (!TextUtils.isEmpty(brandId) && !TextUtils.isEmpty(brandTitle)) {
                mInitialChip = new TvRoomsEditorSuggestionChipModel(brandTitle, brandId);
            }
            mRoomId = intent.getStringExtra(EXTRAS_ROOM_ID);
        }
    }

    private boolean isCreating() {
        // For example, a null or "" room id means creating, and "abc" means editing room "abc".
        return TextUtils.isEmpty(mRoomId);
    }

    private void loadEditorContent() {
        if (isCreating()) {
            loadInitialChip();
        } else {
            //We're editing so we can assume these items are not enabled.
            mLoadingView.setVisibility(View.VISIBLE);
            disablePrivacyRadioButtons();
            mCurrentRoomManager.registerObserverOf(mRoomId, this, getSupportFragmentManager());
        }
    }

    private void initContextualActionBar() {
        mCab = getTwoButtonCAB();
        mCab.setLeft(R.string.tvrooms_cancel, R.drawable.ic_menu_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCab.setRight(R.string.tvrooms_editor_cab_right, R.drawable.ic_menu_check_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveButtonClicked();
            }
        });
        // Save starts disabled and is only enabled by enableSaveButtonIfValidInput once the name,
        // show and image rules hold.
        mCab.getCabRight().setEnabled(false);
        setTwoButtonCabActive(true);
    }

    private void initEditorViews() {
        mRoomNameEditText = findViewById(R.id.tvrooms_room_editor_room_title);
        // Re-validates after each change to the name so the save button follows the text.
        mRoomNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableSaveButtonIfValidInput();
            }
        });
        mRoomDescriptionEditText = findViewById(R.id.tvrooms_room_editor_room_description);
        findViewById(R.id.tvrooms_room_editor_button_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDialogFragment.createBuilder(v.getContext(), getSupportFragmentManager())
                        .setTitle(R.string.tvrooms_editor_infodialog_title)
                        .setMessage(R.string.tvrooms_editor_infodialog_message)
                        .show();
            }
        });
        mLoadingView = findViewById(R.id.loading_spinner);
        mPrivacyRadioButtonView = findViewById(R.id.tvrooms_room_editor_radioprivacy);
        mChipShowsTextView = findViewById(R.id.tvrooms_room_editor_autocomplete_tvshows);
        mImagePicker = findViewById(R.id.tvrooms_room_editor_imagepicker);
        mStateSpinner = findViewById(R.id.tvrooms_room_editor_state_spinner);

        mChipShowsTextView.setAdapter(new TvRoomsEditorSuggestionsAdapter(this));
        mImageAdapter = new TvRoomsEditorImageAdapter(this);
        mImageManager = new TvRoomsEditorImageManager(mImageAdapter);
        mImageAdapter.setModel(mImageManager.getModel());
        // Whenever the image data changes, the picker scrolls to the selected item and validation
        // runs again, because the selected URL may have appeared or gone.
        mImageAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                mImagePicker.setSelection(mImageAdapter.getSelectedPosition());
                enableSaveButtonIfValidInput();
            }
        });
        mImagePicker.setAdapter(mImageAdapter);
        mChipShowsTextView.setOnChipListChangeListener(new ChipMultiAutoCompleteTextView.OnChipListChangedListener() {

            @Override
            public void onChipDeleted(String chipTitle, Object chipModel) {
                TvRoomsEditorSuggestionChipModel model = (TvRoomsEditorSuggestionChipModel) chipModel;
                // Deleting a show removes that brand's images, which can remove the selected
                // image, so validation runs again.
                mImageManager.removeImagesWithBrandId(model.getBrandId());
                enableSaveButtonIfValidInput();
            }

            @Override
            public void onChipAdded(String title, Object chipModel) {
                TvRoomsEditorSuggestionChipModel model = (TvRoomsEditorSuggestionChipModel) chipModel;
                // Adding a show brings in that brand's images as picker choices.
                mImageManager.addImagesWithBrandId(model.getBrandId());
                enableSaveButtonIfValidInput();
            }
        });
        mImagePicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped image as selected in the adapter, which is the URL read by
                // validation and by save.
                mImageAdapter.selectAtPosition(position);
                mImagePicker.setSelection(position);
                enableSaveButtonIfValidInput();
            }
        });

        // The adapter fills its three state rows itself at fixed positions, so the spinner
        // position maps straight to a room state.
        ArrayAdapter<CharSequence> roomStateAdapter = new StateSpinnerAdapter(this, R.layout.spinner_textview_gray);
        roomStateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_multiline);
        mStateSpinner.setAdapter(roomStateAdapter);
    }

    @Override
    public void onUploadComplete(RoomImageUploadResponse data, String rawJson) {
        // A finished upload with a room image makes its URI template both the selected image and a
        // persistent picker entry; a null response or one with no image is ignored.
        if (data != null && data.getRoomImage() != null) {
            String url = data.getRoomImage().getUriTemplate();
            mImageAdapter.setInitialSelectedUrl(url);
            mImageManager.setPersistentImage(url);
        }
    }

    private void enableSaveButtonIfValidInput() {
        // The name is trimmed first, so "   " counts as empty; all three checks must hold, for
        // example a name with one chip but no selected image keeps save disabled.
        boolean isNameValid = !TextUtils.isEmpty(mRoomNameEditText.getText().toString().trim());
        boolean isShowValid = mChipShowsTextView.getChipList().size() > 0;
        boolean isImageValid = !TextUtils.isEmpty(mImageAdapter.getSelectedItemUrl());
        if (isNameValid && isShowValid && isImageValid) {
            mCab.getCabRight().setEnabled(true);
        } else {
            mCab.getCabRight().setEnabled(false);
        }
    }

    private void loadInitialChip() {
        if (mInitialChip != null) {
            mChipShowsTextView.addChip(mInitialChip.getTitle(), mInitialChip);
        }
    }

    @Override
    public void onRoomChanged(TvRoomsRoom room, RoomUserStatus roomUserStatus) {
        // Every room update hides the loading view, not only the first.
        mLoadingView.setVisibility(View.GONE);

        //First time loading, lets populate the information
        if (!mInitiatedFields) {
            mInitiatedFields = true;
            // Rebuilds one chip per brand node, using the same model type the chip listener casts
            // to.
            for (Nodes.NodeBrand node : room.getNodes().getBrands()) {
                mChipShowsTextView.addChip(node.getBrandName(), new TvRoomsEditorSuggestionChipModel(node.getBrandName(), node.getBrandId()));
            }
            mRoomNameEditText.setText(room.getName());
            mRoomDescriptionEditText.setText(room.getDescription());
            mTvRoomPrivacyType = room.getPrivacy();
            // Only INVITE_ONLY changes a radio button here; any other privacy leaves the layout's
            // initial check in place.
            if (mTvRoomPrivacyType == TvRoomsRoom.TvRoomPrivacyType.INVITE_ONLY) {
                RadioButton privateButton = mPrivacyRadioButtonView.findViewById(R.id.tvrooms_room_editor_radioprivacy_private);
                privateButton.setChecked(true);
            }
            String url = room.getImageTemplate();
            // Sets the selected URL and the persistent image before notifying, so the data-set
            // observer scrolls to it and re-validates with the loaded image.
            mImageAdapter.setInitialSelectedUrl(url);
            mImageManager.setPersistentImage(url);
            mImageAdapter.notifyDataSetChanged();
            // Runs validation on a later pass of the UI thread rather than now, after the views
            // have handled the chips, text and image set above.
            mChipShowsTextView.post(new Runnable() {
                @Override
                public void run() {
                    enableSaveButtonIfValidInput();
                }
            });
            TvRoomsRoom.TvRoomState initialState = room.getState();
            // Defaults to the open row; a state other than LOCKED or LOCKED_ALLOW_REPLIES stays at
            // OPEN.
            int pos = StateSpinnerAdapter.POS_STATE_OPEN;
            if (initialState == TvRoomsRoom.TvRoomState.LOCKED) {
                pos = StateSpinnerAdapter.POS_STATE_LOCKED;
            } else if (initialState == TvRoomsRoom.TvRoomState.LOCKED_ALLOW_REPLIES) {
                pos = StateSpinnerAdapter.POS_STATE_LOCKED_ALLOW_REPLIES;
            }
            mStateSpinner.setSelection(pos);
        }

        //Let us load the uploader if we have permissions to do so
        if (roomUserStatus != null && roomUserStatus.hasPermission(RoomUserStatus.TvRoomUserPermissions.SET_CUSTOM_ROOM_IMAGE)) {
            mImageUploadController = new UploadController<RoomImageUploadResponse>(this, UploadController.ImageType.TV_ROOM_IMAGE,
                    RoomImageUploadResponse.class, mBus);
            mImageUploadController.setOnUploadCompleteListener(this);
            mImageAdapter.setImageUploadController(mImageUploadController);
        }
    }

    @Override
    public void onMembersChanged(TvRoomsMembersManager.MembersType membersType, List<TvRoomUser> members) {
        //no-op
    }

    @Override
    public void onCurrentRoomDataInvalidated() {
        //no-op
    }

    @Override
    public void onError(VolleyError volleyError) {
        //no-op
    }

    private void disablePrivacyRadioButtons() {
        // Disables every child of the radio group, so neither privacy option can be tapped.
        for (int i = 0; i < mPrivacyRadioButtonView.getChildCount(); i++) {
            View v = mPrivacyRadioButtonView.getChildAt(i);
            v.setEnabled(false);
        }
    }

    private void onSaveButtonClicked() {
        // The loading view is hidden again only on the error paths; on success the activity
        // finishes or moves on.
        mLoadingView.setVisibility(View.VISIBLE);

        // Gathers the form values; the name and description are trimmed, and the image is whatever
        // the adapter has selected.
        List<Nodes.NodeToCreate> nodesToCreate = createNodesFromChipModels(mChipShowsTextView.getChipModelList());
        String name = mRoomNameEditText.getText().toString().trim();
        String desc = mRoomDescriptionEditText.getText().toString().trim();
        String imageUrl = mImageAdapter.getSelectedItemUrl();
        if (isCreating()) {
            createRoomAsync(name, desc, nodesToCreate, imageUrl);
        } else {
            editRoomAsync(name, desc, nodesToCreate, imageUrl);
        }
    }

    /**
     * Turns each chip into a node holding only its brand id, keeping the chips' order; an empty
     * chip list gives an empty node list.
     */
    private List<Nodes.NodeToCreate> createNodesFromChipModels(List<Object> chipModelList) {
        List<Nodes.NodeToCreate> nodes = new ArrayList<Nodes.NodeToCreate>();
        for (Object chipModel : chipModelList) {
            TvRoomsEditorSuggestionChipModel model = (TvRoomsEditorSuggestionChipModel) chipModel;
            nodes.add(new Nodes.NodeToCreate(String.valueOf(model.getBrandId()), null, null));
        }
        return nodes;
    }

    private TvRoomsRoom.TvRoomState getSelectedRoomState() {
        // Converts the spinner's selected position back into a room state through the adapter's
        // fixed positions.
        StateSpinnerAdapter adapter = (StateSpinnerAdapter) mStateSpinner.getAdapter();
        return adapter.getRoomStateAtPosition(mStateSpinner.getSelectedItemPosition());
    }

    private void createRoomAsync(String name, String desc, List<Nodes.NodeToCreate> nodesToCreate, String imageUrl) {
        try {
            // An IllegalArgumentException thrown while building the request is logged and reported
            // like an error with no status.
            mRoomManager.createRoomAsync(TAG, name, desc, nodesToCreate, mTvRoomPrivacyType, imageUrl, getSelectedRoomState(),
                    new Response.Listener<TvRoomsRoom>() {
                        @Override
                        public void onResponse(TvRoomsRoom response) {
                            onRoomSuccessfullyCreated(response);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Sorts failures into three cases: no connection shows the offline
                            // message, a response with a body passes its status and text on, and
                            // anything else is reported with status -1.
                            if (volleyError instanceof NoConnectionError) {
                                onNoInternetConnectionError();
                            } else if (volleyError.networkResponse != null) {
                                onResponseError(volleyError.networkResponse.statusCode, new String(volleyError.networkResponse.data));
                            } else {
                                onResponseError(-1, null);
                            }
                        }
                    }
            );
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "Error in createRoomAsync()", e);
            onResponseError(-1, null);
        }
    }

    private void editRoomAsync(String name, String desc, List<Nodes.NodeToCreate> nodesToCreate, String imageUrl) {
        try {
            mRoomManager.editRoomAsync(TAG, mRoomId, name, desc, nodesToCreate, mTvRoomPrivacyType, imageUrl, getSelectedRoomState(), new Response.Listener<TvRoomsRoom>() {
                @Override
                public void onResponse(TvRoomsRoom response) {
                    // Pushes the edited room into the shared current-room manager so that its
                    // observers see the new data, then closes the editor.
                    BeldetroApplication.get(TvRCurrentRoomManager.class).updateRoom(response);
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (volleyError instanceof NoConnectionError) {
                        // Uses the same three-way error handling as createRoomAsync.
                        onNoInternetConnectionError();
                    } else if (volleyError.networkResponse != null) {
                        onResponseError(volleyError.networkResponse.statusCode, new String(volleyError.networkResponse.data));
                    } else {
                        onResponseError(-1, null);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "Error in editRoomAsync()", e);
            onResponseError(-1, null);
        }
    }

    private void onNoInternetConnectionError() {
        mLoadingView.setVisibility(View.GONE);
        toastManager.showNoInternetConnectionError();
 }

    private void onResponseError(int statusCode, String resultStr) {
        mLoadingView.setVisibility(View.GONE);
        // Only a 412 response is parsed as a server error model; a profanity error shows the
        // server's own description, and any other failure, including a 412 of another type, falls
        // through to the generic error toast.
        if (statusCode == HttpURLConnection.HTTP_PRECON_FAILED) {
            ServerErrorModel error = new Gson().fromJson(resultStr, ServerErrorModel.class);
            if (error != null && error.getErrorType() == ServerErrorModel.ServerErrorType.TVR_ERROR_CONTAINS_PROFANITY) {
                Toast.makeText(this, error.getDescription(), Toast.LENGTH_LONG).show();
                return;
            }
        }
        Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
    }

    private void onRoomSuccessfullyCreated(TvRoomsRoom response) {
        //Move intent to go to room and invite group members
        Intent intent = new TvRoomsRoomActivity.IntentBuilder(this, response.getRoomId(), TvRoomsRoomActivity.Ref.TV_ROOMS).getIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        Intent inviteActivity = new Intent(this, InviteFriendsActivity.class);
        inviteActivity.putExtra("room_id", response.getRoomId());
        inviteActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(inviteActivity);
        finish();
    }

    /**
     * Maps the spinner rows to room states; the constants fix both the order in which rows are
     * inserted and the lookup in getRoomStateAtPosition.
     */
    private static class StateSpinnerAdapter extends ArrayAdapter<CharSequence> {

        private static final int POS_STATE_OPEN = 0;
        private static final int POS_STATE_LOCKED = 1;
        private static final int POS_STATE_LOCKED_ALLOW_REPLIES = 2;

        public StateSpinnerAdapter(Context context, int resource) {
            super(context, resource);
            Resources res = context.getResources();
            insert(res.getString(R.string.tvrooms_state_open), POS_STATE_OPEN);
            insert(res.getString(R.string.tvrooms_state_locked), POS_STATE_LOCKED);
            insert(res.getString(R.string.tvrooms_state_locked_allow_replies), POS_STATE_LOCKED_ALLOW_REPLIES);
        }

        public TvRoomsRoom.TvRoomState getRoomStateAtPosition(int position) {
            // Any position other than 1 or 2, including 0 or -1 when nothing is selected, gives
            // OPEN.
            return position == POS_STATE_LOCKED ? TvRoomsRoom.TvRoomState.LOCKED :
                    position == POS_STATE_LOCKED_ALLOW_REPLIES ? TvRoomsRoom.TvRoomState.LOCKED_ALLOW_REPLIES :
                            TvRoomsRoom.TvRoomState.OPEN;
        }
    }

    /**
     * Opens an empty editor for a new room, with no initial show chip.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TvRoomsEditorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(context, intent);
    }

    /**
     * Opens the create mode with one show chip, provided both values are non-empty when
     * handleIntent reads them.
     */
    public static void start(Context context, String brandId, String brandTitle) {
        Intent intent = new Intent(context, TvRoomsEditorActivity.class);
        intent.putExtra(EXTRAS_BRAND_ID, brandId);
        intent.putExtra(EXTRAS_BRAND_TITLE, brandTitle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(context, intent);
    }

    /**
     * Opens the edit mode for the given room id; a null or empty id falls back to create mode.
     */
    public static void start(Context context, String roomId) {
        Intent intent = new Intent(context, TvRoomsEditorActivity.class);
        intent.putExtra(EXTRAS_ROOM_ID, roomId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(context, intent);
    }

    /**
     * Shared by all three start overloads: the editor is launched only if the login checker
     * reports that the user has connections, and otherwise nothing happens.
     */
    private static void startActivity(final Context context, final Intent intent) {
        BeldetroApplication.get(LoginChecker.class).checkUserConnected(context, new LoginChecker.LoginCheckerCallback() {
            @Override
            public void onUserHasConnections() {
                context.startActivity(intent);
            }
            @Override
            public void onUserDoesNotHaveConnections() {
                //No-op
            }
        });
    }
}
