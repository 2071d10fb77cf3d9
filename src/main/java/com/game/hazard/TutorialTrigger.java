/*
 * Places a static sensor rectangle that shows a "you are stuck" hint panel while a wooden crate
 * sits inside it. onInit builds the sensor, loads the locale bundle and builds the hint table once
 * with its label style. Begin and end contacts keep a count of crate fixtures in the area. The
 * panel is shown under the key "tutorial" when the count leaves zero and hidden with the same key
 * when it returns to zero. Non-crate contacts never change the count, and an end contact at zero
 * is ignored, so the count cannot go negative.
 */
package com.game.hazard;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.IntMap;
import com.core.util.AssetLoader;
import com.core.util.ScreenUtil;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudElementBuilder;
import com.game.MainGame;
import com.game.play.MapController;
import com.game.screen.PlayScreen;

import game.actor.PhysicsActor;

public class TutorialTrigger extends PhysicsActor {
    Rectangle area;
    I18NBundle i18nBundle;
    Vector2 pos = new Vector2();
    Vector2 vel = new Vector2();
    Table table;
    Label.LabelStyle labelStyle;
    // crate fixtures overlapping the sensor: a crate touches it with several
    int crateFixturesInside =0;
    boolean hintPending =true;
    IntMap<String> messages;
    /**
     * Reset icons come from the "play" atlas, and the checkpoint icon is built with "object".
     */
    private HudGroup buildResetButton(String name){
        return buildButton(name, "play");
    }
    
    private HudGroup buildButton(String name, String atlas){
        // The atlas is selected before the group is built. The icon is a 35 × 35 group with its
        // region centred and no transform.
        AssetLoader.useAtlas(atlas) ;
        return (HudGroup) GroupBuilder.create()
                .setTransform(false)
                .size(35, 35)
                .children(HudElementBuilder.create()
                        .region(name)
                        .size(35, 35)
                        .align(Align.center))
                .build();
    }
    
    private void buildHintTable(){
        // The title spans 5 columns above a row of seven cells, where the empty labels of width 10
        // act as spacers between text and icons.
        table.add(new Label("You are stuck :p" , labelStyle)).padBottom(12).colspan(5);
        table.row();
        table.add(new Label("Back to checkpoint", labelStyle)).padBottom(12 );
        table.add(new Label("", labelStyle)).width(10);
        table.add(buildButton("checkpoint", "object"));
        table.add(new Label("", labelStyle)).width(10);
        table.add(new Label("or reset level", labelStyle)).padBottom(12 );
        table.add(new Label("", labelStyle)).width(10);
        table.add(buildResetButton("btn_reset"));
        // Cleared once the table is filled, since onInit builds it each time it runs.
        hintPending = false;
    }


    
    @Override
    public void onBeginContact(PhysicsActor otherActor, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onBeginContact(otherActor, otherFixture, contact, ownFixture);
        // Only the first crate fixture in opens the panel; later begin contacts while a crate is
        // already inside do not reopen it.
        if(otherActor instanceof WoodenCrate && crateFixturesInside++ == 0){
            PlayScreen screen = (PlayScreen) MainGame.getRootScreen();
            // Offsets 0 and 250 place the panel. The "tutorial" key is the one hidePanel uses to
            // close it.
            screen.controller.showPanel(table, 0  , 250, "tutorial");
        }
    }

    @Override
    public void onEndContact(PhysicsActor otherActor, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onEndContact(otherActor, otherFixture, contact, ownFixture);
        // Only the last counted crate fixture out closes the panel, so an end contact without a
        // matching begin does nothing.
        if(crateFixturesInside > 0 && otherActor instanceof WoodenCrate && --crateFixturesInside == 0){
            // Stored messages are dropped each time the last crate leaves.
            messages.clear();
            PlayScreen screen = (PlayScreen) MainGame.getRootScreen();
            screen.controller.hidePanel("tutorial");
        }
    }

    @Override
    public void onInit(World world, MapObject mapObject) {
        super.onInit(world, mapObject);
        init(world, mapObject);

        area = ((RectangleMapObject)mapObject).getRectangle();
        onWorldReady(world);
        // Chooses the bundle by the locale key in the session settings.
        i18nBundle = MainGame.getStorage().getBundle(MainGame.getSession().setting.getI18nKey());

        pos.setZero();
        vel.setZero();
        messages = new IntMap<>();
        table = new Table();
        // The table spans the full screen width with a height of 30.
        table.setWidth(ScreenUtil.getScreenWidth());
        table.setHeight(30);
        labelStyle = new Label.LabelStyle();
        labelStyle.font = MainGame.getStorage().getFont("font_blank.fnt");
        // The label font is drawn at 0.7 of its size.
        labelStyle.font.getData().setScale(0.7f);
        buildHintTable();
    }
    @Override
    public void onWorldReady(World world){
        BodyDef bdef = new BodyDef();
        bdef.type = BodyDef.BodyType.StaticBody;
        body = world.createBody(bdef);

        FixtureDef fixDef = new FixtureDef();
        PolygonShape shape = new PolygonShape();

        // Converts the map rectangle from pixels to world units.
        float w = area.width/ MapController.pixelsPerUnit,h = area.height/MapController.pixelsPerUnit;
        float hw =w/2,hh =h/2;

        fixDef.isSensor = true;
        // The box is offset by its half extents, so it spans from the body origin to (w, h) rather
        // than being centred on it. A 4 × 2 area covers (0,0) to (4,2).
        shape.setAsBox(hw ,hh ,tmpVecB.set(hw,hh),0);
        fixDef.shape = shape;
        // No mask is set, so the default filter lets every category report contacts.
        body.createFixture(fixDef).setUserData(this);
        shape.dispose();
    }
}
