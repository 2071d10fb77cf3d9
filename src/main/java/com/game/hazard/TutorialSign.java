/*
 * Invisible tutorial trigger sized to a rectangle map object. onInit reads Step, clears and
 * resizes the shared table and rebuilds its content for that step. Entering the sensor shows the
 * table as the "tutorial" panel on the play screen and hands the sign to the player, and leaving
 * hides it again. The table, label style and map are made once in the constructor and reused
 * across re-inits.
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
import com.game.play.LevelController;
import com.game.screen.PlayScreen;

import game.actor.PhysicsActor;

public class TutorialSign extends PhysicsActor {

    int step;
    boolean shown;
    boolean repeatable;

    Rectangle area;

    Table table;
    I18NBundle bundle;
    IntMap<String> labels;
    Label.LabelStyle labelStyle;

    Vector2 textOffset = new Vector2();
    Vector2 iconOffset = new Vector2();

    public TutorialSign() {

        table = new Table();
        labelStyle = new Label.LabelStyle();
        labels = new IntMap<>();

        shown = false;
        repeatable = true;
    }

    private HudGroup arrowIcon(String region) {
        // Arrow icons always come from the "play" atlas.
        return buildIcon(region, "play");
    }

    private HudGroup buildIcon(String region, String atlas) {
        // The atlas is selected before the builder runs, so the region name is looked up in it.
        AssetLoader.useAtlas(atlas);
        return (HudGroup) GroupBuilder.create()
            .setTransform(false)
            .size(35f, 35f)
            .children(HudElementBuilder.create()
                .region(region)
                .size(35f, 35f)
                .setZIndex(1)).build();
    }

    private void buildStep(int step) {
        // Any step without a case, including the default -1, leaves the table empty.
        switch (step) {
            case 0:
                table.add(new Label("Touch left", labelStyle)).padBottom(12f);
                // Empty labels 10 wide act as spacers between text and icons.
                table.add(new Label("", labelStyle)).width(10f);
                table.add(arrowIcon("ic_arrowL"));
                table.add(new Label("", labelStyle)).width(10f);
                table.add(new Label("or right", labelStyle)).padBottom(12f);
                table.add(new Label("", labelStyle)).width(10f);
                table.add(arrowIcon("ic_arrowR"));
                table.add(new Label("", labelStyle)).width(10f);
                table.add(new Label("arrow button to move characters", labelStyle)).padBottom(12f);
                table.row();
                // colspan 9 spans all nine cells of the row above; the bracketed hex codes are
                // colour markup inside the text.
                table.add(new Label("Use [#eab411]KEY [#ffffff]to open the door", labelStyle)).colspan(9);
                break;

            case 1:
                table.add(new Label("Tap", labelStyle)).padBottom(12f);
                table.add(new Label("", labelStyle)).width(10f);
                table.add(arrowIcon("ic_arrowU"));
                table.add(new Label("", labelStyle)).width(10f);
                table.add(new Label("to jump over obstacles", labelStyle)).padBottom(12f);
                break;

            case 2:
                table.add(new Label("[#eab411]Tap", labelStyle)).padBottom(12f);
                table.add(new Label("", labelStyle)).width(10f);
                table.add(arrowIcon("ic_arrowU"));
                table.add(new Label("", labelStyle)).width(10f);
                table.add(new Label("twice TO DOUBLE JUMP or [#eab411]HOLD [#ffffff]it", labelStyle)).padBottom(12f);
                table.row();
                // colspan 5 matches the five cells of the row above.
                table.add(new Label("to jump HIGHER and FURTHER!", labelStyle)).colspan(5);
                break;

            case 3:
                Label announce = new Label("[#eab411]Spike, colored water [#ffffff]and [#eab411]lava [#ffffff]are DANGEROUS to you!", labelStyle);
                announce.setAlignment(Align.center);
                announce.setWrap(true);
                // The table width is the screen width set in onInit before buildStep, so this
                // label wraps 100 narrower than the screen.
                table.add(announce).width(table.getWidth() - 100f).padBottom(12f);
                break;

            case 4:
                announce = new Label("JUMP ON THE MONSTER'S HEAD TO KILL THEM", labelStyle);
                announce.setAlignment(Align.center);
                announce.setWrap(true);
                table.add(announce).width(table.getWidth() - 100f).padBottom(12f);
                break;

            case 5:
                announce = new Label("Find your way through the darkness", labelStyle);
                announce.setAlignment(Align.center);
                announce.setWrap(true);
                table.add(announce).width(table.getWidth() - 200f).padBottom(12f);
                // Set while building, so the flag is raised when the sign is initialised, not when
                // the player reaches it.
                MainGame.getSession().playData.isTutorial = true;
                break;

            case 6:
                announce = new Label("Keep your balance!", labelStyle);
                announce.setAlignment(Align.center);
                announce.setWrap(true);
                table.add(announce).width(table.getWidth() - 200f).padBottom(12f);
                break;

            case 7:
                announce = new Label("Match the colors", labelStyle);
                announce.setAlignment(Align.center);
                announce.setWrap(true);
                table.add(announce).width(table.getWidth() - 200f).padBottom(12f);
                break;

            case 8:
                announce = new Label("Sometimes one button isn't enough", labelStyle);
                announce.setAlignment(Align.center);
                announce.setWrap(true);
                table.add(announce).width(table.getWidth() - 200f).padBottom(12f);
                break;

            case 9:
                table.add(new Label("Boxes", labelStyle)).padBottom(12f);
                table.add(new Label("", labelStyle)).width(10f);
                // These icons come from the "object" atlas instead of "play".
                table.add(buildIcon("woodenbox", "object"));
                table.add(new Label("", labelStyle)).width(10f);
                table.add(buildIcon("barrel", "object"));
                table.add(new Label("", labelStyle)).width(10f);
                table.add(new Label("can be pushed around to help you reach high places", labelStyle)).padBottom(12f);
                break;
        }
    }

    @Override
    public void onBeginContact(PhysicsActor otherActor, Fixture otherFixture, Contact contact, Fixture thisFixture) {
        super.onBeginContact(otherActor, otherFixture, contact, thisFixture);
        // shown keeps repeated contacts from showing the panel again until an end contact clears
        // it.
        if (!shown) {
            LevelController.getPlayer().setTutorialSign(this);
            shown = true;
            ((PlayScreen) MainGame.getRootScreen()).controller.showPanel(table, 0, 250, "tutorial");
        }
    }

    @Override
    public void onEndContact(PhysicsActor otherActor, Fixture otherFixture, Contact contact, Fixture thisFixture) {
        super.onEndContact(otherActor, otherFixture, contact, thisFixture);
        // The first ending contact hides the panel and clears labels, so walking back in shows it
        // again.
        if (shown) {
            shown = false;

            labels.clear();
            ((PlayScreen) MainGame.getRootScreen()).controller.hidePanel("tutorial");
        }
    }

    @Override
    public void onInit(World world, MapObject mapObject) {
        super.onInit(world, mapObject);
        init(world, mapObject);

        allowActive = false;

        // A non-rectangle map object fails this cast; area must be set before onWorldReady sizes
        // the fixture from it.
        area = ((RectangleMapObject) mapObject).getRectangle();

        onWorldReady(world);

        step = mapObject.getProperties().get("Step", -1, Integer.class);
        bundle = MainGame.getStorage().getBundle(MainGame.getSession().setting.getI18nKey());

        textOffset.setZero();
        iconOffset.setZero();

        labels.clear();
        // Cleared so a re-init does not append to the previous content.
        table.clear();

        // Width must be set before buildStep, which sizes the wrapped labels from it.
        table.setWidth(ScreenUtil.getScreenWidth());
        table.setHeight(30);

        labelStyle.font = MainGame.getStorage().getFont("font_blank.fnt");
        // Scales the loaded font's data to 0.7 before any label is built from this style.
        labelStyle.font.getData().setScale(0.7f);
        buildStep(step);
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.StaticBody;

        body = world.createBody(def);
        FixtureDef fixDef = new FixtureDef();
        PolygonShape shape = new PolygonShape();

        // Half-extents in world units: a 128 by 64 pixel area at 32 pixels per unit gives 2 by 1.
        float width = area.width / MapController.pixelsPerUnit / 2f;
        float height = area.height / MapController.pixelsPerUnit / 2f;

        // Mask 2 limits triggering to category-2 fixtures, and as a sensor it only reports
        // contacts.
        fixDef.filter.maskBits = 2;
        fixDef.isSensor = true;
        // Centring the box at its half-extents puts the body origin at the area's lower-left
        // corner, so the 2 by 1 example spans 0 to 4 across and 0 to 2 up.
        shape.setAsBox(width, height, tmpVecB.set(width, height), 0);
        fixDef.shape = shape;

        body.createFixture(fixDef).setUserData(this);
        shape.dispose();
    }

    public void clearContent() {
    }
}
