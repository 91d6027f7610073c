/*
 * Loads the game's sounds through an AssetManager, sets the screen-dependent scale factors in
 * ScreenConfig, and builds the UI Skin from a size-matched atlas, a scaled bitmap font and a JSON
 * style file. loadAll is the single entry point. It blocks until every sound is ready and copies
 * the sounds into static fields that SoundPlayer plays from. It then sets baseScale, uiScale and
 * imageScale before the skin is loaded, and sets loaded last. The shared instance is created
 * eagerly. dispose releases the skin and the manager, and it needs loadAll to have run first. It
 * can run only once, because it nulls the manager.
 */
package com.midenor.maze.core2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class Assets {

    /**
     * Created when the class loads, but it holds nothing until loadAll is called.
     */
    public static Assets instance = new Assets ();
    public AssetManager soundManager;

    /**
     * Static so SoundPlayer can reach them without the instance; they stay null until loadAll has
     * run.
     */
    public static Sound buttonSound;
    public static Sound levelCompleteSound;
    public static Sound gameOverSound;
    public static Sound lightningStrikeSound;
    public static Sound pickupBonusSound;
    public static Sound lampSwitchSound;
    public static Music timerMusic;

    public Skin skin;

    private String skinFolder = "skin";

    public boolean loaded;

    public Assets () {
    }

    public void loadAll (AssetManager soundManager) {

        this.soundManager = soundManager;
        soundManager.load("sound/button.mp3", Sound.class);
        soundManager.load("sound/level_complete.mp3", Sound.class);
        soundManager.load("sound/game_over.mp3", Sound.class);
        soundManager.load("sound/lightning_strike.mp3", Sound.class);
        soundManager.load("sound/pickup_bonus.mp3", Sound.class);
        soundManager.load("sound/lamp_switch.mp3", Sound.class);
        soundManager.load("sound/timer_music.mp3", Music.class);
        soundManager.update();
        // finishLoading blocks until every queued asset has loaded, so none of the get calls below
        // can miss; the update just before only starts the queue one step early.
        soundManager.finishLoading();

        buttonSound = soundManager.get("sound/button.mp3");
        levelCompleteSound = soundManager.get("sound/level_complete.mp3");
        gameOverSound = soundManager.get("sound/game_over.mp3");
        lightningStrikeSound = soundManager.get("sound/lightning_strike.mp3");
        pickupBonusSound = soundManager.get("sound/pickup_bonus.mp3");
        lampSwitchSound = soundManager.get("sound/lamp_switch.mp3");
        timerMusic = soundManager.get("sound/timer_music.mp3");

        // Height over width, so portrait screens give values above 1, e.g. 1920/1080 ≈ 1.78.
        float screenRatio = ScreenConfig.screenHeight / ScreenConfig.screenWidth;

        // Tall screens keep full size, and each 0.1 band below 1.7 drops baseScale by 0.1, e.g.
        // 1280/800 = 1.6 gives 0.9. Below 1.3, landscape included, baseScale keeps its current
        // value, which is 1.0 from ScreenConfig on a first call.
        if(screenRatio >= 1.7f){
            ScreenConfig.baseScale = 1f;
        }else if(screenRatio >= 1.6f){
            ScreenConfig.baseScale = 0.9f;
        }else if(screenRatio >= 1.5f){
            ScreenConfig.baseScale = 0.8f;
        }else if(screenRatio >= 1.4f){
            ScreenConfig.baseScale = 0.7f;
        }else if(screenRatio >= 1.3f){
            ScreenConfig.baseScale = 0.6f;
        }

        skin = new Skin();

        TextureAtlas uiAtlas = null;
        // The font is scaled by fontScale, e.g. 0.3125 on an 800 px tall screen.
        loadFont(skin, "ArialRoundedBold127", ScreenConfig.fontScale);

        // The three height bands cover every height, so uiAtlas is always set before addRegions.
        // For example, a 480×800 portrait screen has ratio 1.67, which gives baseScale 0.9,
        // uiScale 0.9 × 480 / 480 = 0.9, the 480 atlas and imageScale 800 / 800 = 1.
        if (ScreenConfig.screenHeight <= 1024f) {
            ScreenConfig.uiScale = ScreenConfig.baseScale * ScreenConfig.screenWidth / 480.0f;
            uiAtlas = new TextureAtlas(Gdx.files.internal(skinFolder + "/ui_480.txt"));
            // imageScale reads the live Gdx height, while screenHeight was fixed when ScreenConfig
            // loaded.
            ScreenConfig.imageScale = Gdx.graphics.getHeight() / 800.0f;
        } else if (ScreenConfig.screenHeight > 1024f && ScreenConfig.screenHeight < 1920f) {
            ScreenConfig.uiScale = ScreenConfig.baseScale * ScreenConfig.screenWidth / 720.0f;
            uiAtlas = new TextureAtlas(Gdx.files.internal(skinFolder + "/ui_720.txt"));
            ScreenConfig.imageScale = Gdx.graphics.getHeight() / 1280f;
        } else if (ScreenConfig.screenHeight >= 1920f) {
            ScreenConfig.uiScale = ScreenConfig.baseScale * ScreenConfig.screenWidth / 1080.0f;
            uiAtlas = new TextureAtlas(Gdx.files.internal(skinFolder + "/ui_1080.txt"));
            ScreenConfig.imageScale = Gdx.graphics.getHeight() / 1920f;
        }
        // Regions and the font are added before skin.load so the JSON can refer to them by name.
        skin.addRegions(uiAtlas);

        skin.load(Gdx.files.internal(skinFolder + "/ui_skin.json"));

        // Reached only when every step above has returned without throwing.
        loaded = true;
    }


    private void loadFont (Skin skin, String fontName, float fontScale) {
        // Mipmaps together with MipMapLinearLinear keep the glyphs smooth when the large source
        // font is drawn far below its native size.
        Texture texture = new Texture(Gdx.files.internal(skinFolder + "/" + fontName + ".png"), true);
        texture.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear);
        BitmapFont bitmapFont = new BitmapFont(Gdx.files.internal(skinFolder + "/" + fontName + ".fnt"),
                new TextureRegion(texture),
                false
        );
        // Fractional positions stop the scaled glyphs from snapping to whole pixels.
        bitmapFont.setUseIntegerPositions(false);
        // The font is built from a region, so it owns the texture only when told so.
        bitmapFont.setOwnsTexture(true);
        bitmapFont.getData().setScale(fontScale);
        BitmapFont.Glyph glyph;

        // widen the spacing of every glyph in the first page
        int firstId = bitmapFont.getData().getFirstGlyph().id;
        // Only ids below 256 are changed. A missing first page ends up in the empty catch, and an
        // empty slot is skipped by the null check.
        for (int i = firstId; i < 256; i++) {
            glyph = null;
            try {
                glyph = bitmapFont.getData().glyphs[0][i];
            } catch (Exception ex) {
            }
            if (glyph != null) {
                // xadvance is in unscaled font units and is multiplied by the font's scaleX at
                // layout, so on an 800 px tall screen the extra 2 becomes 2 × 0.3125 = 0.625 px.
                glyph.xadvance = glyph.xadvance + 2;
                bitmapFont.getData().setGlyph(glyph.id, glyph);
            }
        }

        // Registered under fontName, so skin lookups by that name return this font.
        skin.add(fontName, bitmapFont);
    }

    public void dispose () {
        skin.dispose();
        soundManager.unload("sound/button.mp3");
        // AssetManager.dispose unloads and disposes every asset it still holds, so afterwards the
        // static sound fields refer to disposed objects.
        soundManager.dispose();
        soundManager = null;
    }
}
