/*
 * Holds the lighting defaults as public static fields and builds box2dLight lights from them. Each
 * getter reads a remote string through MainGame's ad service at call time and falls back to the
 * matching field, so a remote value overrides the default without a rebuild. Numeric getters parse
 * the text on every call, and color getters return it unparsed. The create methods give each light
 * a fixed or caller-chosen ray count and turn on x-ray, so those lights pass through bodies rather
 * than casting shadows.
 */
package com.core.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.Body;
import com.game.MainGame;

import box2dLight.ConeLight;
import box2dLight.PointLight;
import box2dLight.RayHandler;

public class LightConfig {
    //Default player light configuration
    public static String playerLightDefaultColor = "FF9C00";
    public static String playerLightTorchColor = "FF9C00";
    public static String playerFlashlightColor = "FF9C00";

    //Default light configuration
    public static String lightColorDefault = "EC7138";
    public static String lightColorCyan = "5AD7C5";
    public static String lightColorGreen = "1ADE76";
    public static String lightColorMint = "64EB6A";
    public static String lightColorYellow = "DBCE20";
    public static String lightColorAqua = "8cf8b6";
    public static String lightColorWhite = "FFFFFF";

    /**
     * Alpha and ambient values are fractions in the 0 to 1 range. Distances are in world units,
     * and distanceConeDegree is the cone's angle in degrees.
     */
    public static float ambientLight = 0.35f;
    public static float ambientLightFog = 0.03f;
    public static float alphaPlayerDefault = 0.72f;
    public static float alphaConeLight = 0.8f;
    public static float alphaPointLight = 0.75f;
    public static float shadowSoftness = 0.1f;
    public static float distanceDefaultLight = 6f;
    public static float distanceConeLight = 22f;
    public static float distanceConeDegree = 17f;
    public static float distancePointLight = 8f;
    //color by light type: types 9 to 11 are cyan, type 2 is green
    public static String colorForLightType(int lightType){
        switch (lightType){
            case 9:
            case 10:
            case 11:
                return lightColorCyan;
            case 2:
                return lightColorGreen;
        }
        // Any other type, including negative values, gets the default; for example, type 5 returns
        // "EC7138".
        return lightColorDefault;
    }

    public static ConeLight createConeLight(RayHandler rayHandler, float x, float y, Color color,float distance, float directionDegree, float coneDegree){
        // 120 rays is a fixed resolution. The caller supplies position, direction and cone angle
        // in degrees.
        ConeLight light = new ConeLight(rayHandler, 120,color,distance,x,y,directionDegree,coneDegree);
        light.setXray(true);
        return light;
    }

    public static PointLight createPointLight(RayHandler rayHandler, float x, float y, Color color,float distance){
        PointLight light = new PointLight(rayHandler, 120,color,distance,x,y);
        light.setXray(true);
        return light;
    }

    public static PointLight createAttachedLight(RayHandler rayHandler, int rays, Body body, Color color,float distance){
        // Placed at 0,0 because attachToBody(body) attaches it to the body right after.
        PointLight light = new PointLight(rayHandler, rays,color,distance,0,0);
        light.attachToBody(body);
        light.setXray(true);
        return light;
    }

    public static PointLight createAttachedDefaultLight(RayHandler rayHandler, Body body, Color color,float distance){
        return createAttachedLight(rayHandler,10,body,color,distance);
    }

    public static float getConeAlpha(){
        // The fallback is the field turned into text, so 0.8f becomes "0.8" and parses back to
        // 0.8. A remote value that is not a number makes Float.parseFloat throw
        // NumberFormatException.
        return Float.parseFloat(MainGame.getAdService().getRemoteString( "alpha_cone_light", alphaConeLight+""));
    }
    public static float getPlayerAlpha(){
        return Float.parseFloat(MainGame.getAdService().getRemoteString( "alpha_player_default", alphaPlayerDefault+""));
    }
    public static float getPointLightAlpha(){
        return Float.parseFloat(MainGame.getAdService().getRemoteString( "alpha_point_light", alphaPointLight+""));
    }

    public static float getAmbientLight(){
        return Float.parseFloat(MainGame.getAdService().getRemoteString( "ambient_light", ambientLight+""));
    }
    public static float getAmbientLightFog(){
        return Float.parseFloat(MainGame.getAdService().getRemoteString( "ambient_light_fog", ambientLightFog+""));
    }

    public static float getConeDegree(){
        // This returns the cone's angle in degrees, not a distance, despite the key name. It
        // defaults to 17.
        return Float.parseFloat(MainGame.getAdService().getRemoteString( "distance_cone_degree", distanceConeDegree+""));
    }
    public static float getConeDistance(){
        return Float.parseFloat(MainGame.getAdService().getRemoteString( "distance_cone_light", distanceConeLight+""));
    }

    public static float getDefaultLightDistance(){
        return Float.parseFloat(MainGame.getAdService().getRemoteString( "distance_default_light", distanceDefaultLight+""));
    }

    public static float getPointLightDistance(){
        return Float.parseFloat(MainGame.getAdService().getRemoteString( "distance_point_light", distancePointLight+""));
    }
    public static String getFlashlightColor(){
        // Color values come back as raw strings; the caller converts them into a Color.
        return MainGame.getAdService().getRemoteString( "player_flashlight", playerFlashlightColor);
    }
    public static String getPlayerLightDefaultColor(){
        return MainGame.getAdService().getRemoteString( "player_light_default", playerLightDefaultColor);
    }
    public static String getPlayerLightTorchColor(){
        return MainGame.getAdService().getRemoteString( "player_light_torch", playerLightTorchColor);
    }
}
