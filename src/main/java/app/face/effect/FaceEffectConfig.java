/*
 * Parses one face effect entry from JSON into a FaceEffectConfig, returning null whenever the
 * entry cannot be used. fromJson first reads the id, the location label (default FACE) and the
 * optional anchor type. It then looks the label up in the shared FaceRegions table, which it
 * initialises once under a lock. Only when a region matches are the remaining keys read. An
 * unknown label, a FACE_DISTORTION draw type, a null object or any exception thrown while reading
 * makes the method return null.
 */
package app.face.effect;

import org.json.JSONObject;

import app.sticker.core.StickerConfig;

public class FaceEffectConfig extends StickerConfig {

    // util props
    public String faceId = null;
    /**
     * Number of animation frames; stays 1 unless the JSON gives frameCount.
     */
    public int frameCount = 1;

    public String triggerType = "FACE_DETECT";
    // optional
    public String anchorType = null;

    // graphic props
    public Boolean flipHorizontally = false;


    public FaceEffectConfig() {

    }

    public static FaceEffectConfig fromJson(JSONObject json){
        FaceEffectConfig config;
        boolean status;

        config = new FaceEffectConfig();
        status = false;
        try{
            if(json != null){
                if(json.has("id")) {
                    config.faceId = json.getString("id");
                }

                config.label = "FACE";
                if(json.has("faceLocationType")) {
                    config.label = json.getString("faceLocationType");
                }
                if(json.has("anchorType")) { // optional param - may be null
                    config.anchorType = json.getString("anchorType");
                }

                // lazily load the known regions once
                String label = config.label;
                // The outer check avoids taking the lock once the regions exist. The inner check
                // stops two threads that both saw null from initialising the table twice.
                if (FaceRegions.regions == null) {
                    synchronized (FaceRegions.class) {
                        if (FaceRegions.regions == null) {
                            FaceRegions.initRegions();
                        }
                    }
                }
                // A new FaceRegions wrapping the matched region and label becomes the trigger.
                // With no match, trigger is null and no further keys are read.
                FaceRegions.RegionConfig region = FaceRegions.regions.get(label);
                FaceRegions faceRegion;
                if (region == null) {
                    faceRegion = null;
                } else {
                    faceRegion = new FaceRegions(region, label);
                }
                config.trigger = faceRegion;

                if(faceRegion != null) {
                    // reads vertex matrix
                    if (json.has("faceVertices")) { // reads points from a comma separated String
                        // Example: "0.1,0.2,0.3,0.4" becomes matrix {0.1, 0.2, 0.3, 0.4}, which
                        // FaceMaskDrawer reads as two uv pairs. Any entry that Float.parseFloat
                        // rejects throws, and the whole config is dropped.
                        String fvStr = json.getString("faceVertices");
                        String[] vertices = fvStr.split(",");
                        if (vertices != null && vertices.length != 0) {
                            config.matrix = new float[vertices.length];
                            float vertex;
                            int i = 0;
                            for(String value : vertices){
                                vertex = Float.parseFloat(value);
                                config.matrix[i] = vertex;
                                i++;
                            }
                        }
                    }
                    if (json.has("frameCount")){
                        config.frameCount = json.getInt("frameCount");
                    }
                    // or background
                    if (json.has("drawType")){
                        config.stickerId = json.getString("drawType");

                        // Both comparisons ignore case, so "background" also enables the config;
                        // any other draw type is only stored.
                        if(config.stickerId.equalsIgnoreCase("BACKGROUND")){
                            config.enabled = true; // to detect as background
                        }else if(config.stickerId.equalsIgnoreCase("FACE_DISTORTION")){
                            return null; // do not process this stickers
                        }
                    }
                    if(json.has("aspectRatio")) {
                        json.getString("aspectRatio");
                    }
                    if(json.has("triggerType")) {
                        config.triggerType = json.getString("triggerType");
                    }
                    if (json.has("resourceType")){
                        json.getString("resourceType");
                    }
                    if(json.has("scale")) {
                        config.scale = (float)json.getDouble("scale");
                    }
                    if(json.has("translateX")) {
                        config.offsetX = (float)json.getDouble("translateX");
                    }
                    if(json.has("translateY")) {
                        config.offsetY = (float)json.getDouble("translateY");
                    }
                    if(json.has("translateZ")) {
                        config.rotation = (float)json.getDouble("translateZ");
                    }
                    if (json.has("fps")){
                        config.frameRate = json.getInt("fps");
                        if(config.frameRate == 0) config.frameRate = 1; // animation doesn't play with 0 framerate
                    }
                    if (json.has("blendType")){
                        json.getString("blendType");
                    }
                    if (json.has("flipHorizontally")){
                        config.flipHorizontally = json.getBoolean("flipHorizontally");
                    }
                    if(json.has("resourceName")){
                        // For example "mask.zip" gives directory "mask". replace removes every
                        // occurrence of .zip, not only a trailing one.
                        config.directory = json.getString("resourceName"); // filename
                        config.directory = config.directory.replace(".zip", "");
                    }

                    // status becomes true only after every key has been read, so a failure partway
                    // through returns null rather than a half-filled config.
                    status = true;

                    String temp = "id: " + config.faceId + ", " + "name: " + config.directory + ", " +
                            "faceLocationType: " + config.label + ", " + "drawType: " + config.stickerId
                            + ", " + "scale: " + config.scale
                            + ", " + "translate: " + config.offsetX + ", " + config.offsetY + ", " + config.rotation
                            + ", " + "flip: " + config.flipHorizontally;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        if(status) {
            return config;
        }else {
            return null;
        }
    }

    /**
     * Returns the drawType stored by fromJson, or whatever stickerId held before when that key was
     * absent.
     */
    @Override
    public String getStickerId() {
        return this.stickerId;
    }

}
