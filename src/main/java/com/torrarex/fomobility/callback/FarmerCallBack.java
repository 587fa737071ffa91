/*
 * Handles the server's reply to a farmer upload. handleOkResponse finds the local farmer by the
 * mobile number in the reply, copies the server id and version onto it, saves it, and removes the
 * matching sync record. It then optionally uploads the profile image and saves the returned media
 * ids back on the farmer. Finally, it optionally sends the farmer's Pronutriva campaign record.
 * The two flags and the local farmer id come from the constructor and stay on the callback until
 * the reply arrives.
 */
package com.torrarex.fomobility.callback;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.ContactType;
import com.torrarex.fomobility.constant.SyncTableConstants;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.dao.PronutrivaFarmerDAO;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.Image;
import com.torrarex.fomobility.db.PronutrivaFarmer;
import com.torrarex.fomobility.db.SyncData;
import com.torrarex.fomobility.services.PronutrivaCampaignService;
import com.torrarex.fomobility.services.SendImageService;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.webentities.WeContact;
import com.torrarex.fomobility.webentities.WeFarmer;
import com.torrarex.fomobility.webentities.WeRequest;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FarmerCallBack extends BasePostMessageCallback {

    private static final long serialVersionUID = 1L;
    private Long farmerId;
    private static final String TAG = FarmerCallBack.class.getSimpleName();
    private transient SyncService syncService;
    /**
     * Both flags default to false, and the two-argument constructor leaves sendPronutrivaFarmer
     * false, so only the three-argument form can trigger the campaign upload.
     */
    private boolean sendImage = false, sendPronutrivaFarmer = false;

    public FarmerCallBack(long farmerId, boolean sendImage) {
        this.sendImage=sendImage;
        this.farmerId=farmerId;
    }

    public FarmerCallBack(long farmerId, boolean sendImage, boolean sendPronutrivaFarmer) {
        this.sendImage = sendImage;
        this.farmerId = farmerId;
        this.sendPronutrivaFarmer = sendPronutrivaFarmer;
    }

    @Override
    public Map<String, Object> handleOkResponse(OutMessage msg, Object response) {
        final CustomerDAO customerDAO=new CustomerDAO(FoMobilityApplication.getDatabase());
        syncService = new SyncService();

        WeFarmer farmerResponse=((WeRequest)response).getFarmerList().get(0);
        Gson gson = new Gson();
        XLog.Log.i(TAG, "resp: " + gson.toJson(farmerResponse));
        // Looked up before the local update but removed only after the update succeeds, so a
        // failed save keeps the sync record.
        SyncData data = syncService.getSyncDataByRequestToken(farmerResponse.getRequestToken(), SyncTableConstants.DATA_TYPE_FARMER);

        Farmer serverFarmer = null;
        try {
            // Stays empty when the reply has no MOBILE contact, and that empty string is then used
            // for the lookup.
            String mobile="";
            List<WeContact> contacts=farmerResponse.getContacts();
            if (contacts!=null){
                for (WeContact contact:contacts){
                    // The type comparison ignores case, and when several mobile contacts exist the
                    // last one wins; for contacts typed other, MOBILE "98", then mobile "99", the
                    // lookup uses "99".
                    if (contact.getType().equalsIgnoreCase(ContactType.MOBILE.toString())){
                        mobile=contact.getData();
                    }
                }
            }

            serverFarmer = customerDAO.getFarmerByContact(mobile);
        } catch (SQLException e) {
            XLog.Log.e(TAG,e.getMessage(),e);
            // Returning null skips the success toast as well as the image and campaign steps.
            return null;
        }

        serverFarmer.setResourceId(farmerResponse.getId());
        serverFarmer.setVersion(farmerResponse.getVersion());
        try {
            customerDAO.update(serverFarmer);
            syncService.removeSyncData(data);
        } catch (SQLException e) {
            XLog.Log.e(TAG,e.getMessage(),e);
            return null;
        }

        // The image is uploaded only when requested and the farmer has a stored local image URI,
        // which is resolved against the application directory.
        if(sendImage && serverFarmer.getImage()!=null && serverFarmer.getImage().getActualURI()!=null){
            String imagePath=FoMobilityApplication.getDirectoryUri().getPath() +"/"+ serverFarmer.getImage().getActualURI();
            sendFarmerProfileImage(imagePath, serverFarmer.getResourceId(), customerDAO, serverFarmer);
        }

        if(sendPronutrivaFarmer) {

            // Now call PronutrivaCampaign Service which sends the Pronutriva farmer data to server.
            PronutrivaCampaignService pronutrivaCampaignService =
                    new PronutrivaCampaignService(FoMobilityApplication.getContext());

            PronutrivaFarmerDAO pronutrivaFarmerDAO = new PronutrivaFarmerDAO(FoMobilityApplication.getDatabase());
            // Looked up by the local farmer id passed to the constructor, not by the server id
            // just stored.
            PronutrivaFarmer pronutrivaFarmer = pronutrivaFarmerDAO.getFarmerDetailsByFarmerId(farmerId);

            if(pronutrivaFarmer!=null){
                pronutrivaCampaignService.sendPronutrivaFarmerToServer(pronutrivaFarmer, false);
            }

        }

        // Reached with or without the optional uploads, so the base success toast shows once the
        // farmer record has been saved.
        return super.handleOkResponse(msg, response);




    }

    private void sendFarmerProfileImage(String imagePath,Long resourceId,BaseDAO globalDAO,Farmer farmer){

        String url= "https://api.example/UniPowerAppServWeb/api/FOMobilityAppWebService/media/"+resourceId+"/true";
        XLog.Log.e(TAG,"url: "+url);
        SendImageService imageService=new SendImageService(url,imagePath);
        String response=imageService.sendImage();
        try {
            JSONObject jsonResponse=new JSONObject(response);
            Image image=farmer.getImage();
            // The server's media ids are stored as decimal strings; a profile pic id of 42 and a
            // thumb id of 43 give an actual URL of "42" and a thumbnail URL of "43".
            image.setActualURL(jsonResponse.getLong("profilePicMediaId")+"");
            image.setThumbnailURL(jsonResponse.getLong("thumbMediaId")+"");
            farmer.setImage(image);

            updateFarmer(farmer);

            XLog.Log.i(TAG,"Response : "+jsonResponse.getLong("profilePicMediaId")+"   "+jsonResponse.getLong("thumbMediaId"));
        } catch (JSONException e) {
            // If the reply is not JSON or lacks either id, the farmer's image is left unchanged
            // and only the exception is logged.
            XLog.Log.e(TAG,e.getMessage(),e);
        }
    }

    private void updateFarmer(Farmer farmer){
        try {
            // Uses its own DAO and updateFarmer rather than the update call in handleOkResponse; a
            // SQL failure here is only logged.
            CustomerDAO customerDAO = new CustomerDAO(FoMobilityApplication.getDatabase());
            customerDAO.updateFarmer(farmer);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
    }

    public boolean isSendImage() {
        return sendImage;
    }

    public void setSendImage(boolean sendImage) {
        this.sendImage = sendImage;
    }

    public Long getFarmerId() {
        return farmerId;
    }

    public void setFarmerId(Long farmerId) {
        this.farmerId = farmerId;
    }
}
