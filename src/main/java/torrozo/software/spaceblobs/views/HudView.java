/*
 * Draws the in-game text overlay with OpenGL: a short-lived points popup, the running score, a
 * "Next:" caption tinted with the upcoming piece color, a level intro banner and a pulse banner.
 * loadResources builds two font atlases from one asset typeface and four text batches, guarded by
 * a static flag; release clears that flag so the next loadResources call rebuilds them. drawHud
 * runs per frame after loadResources and reads GameState, clearing scoreDisplay.active when it
 * takes in a popup. Each batch is bound before its setText/draw calls and unbound after. All state
 * is static, so the process has a single HUD.
 */
package torrozo.software.spaceblobs.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Locale;

import torrozo.software.graphics.Color2;
import torrozo.software.gl.FontAtlas;
import torrozo.software.gl.GlState;
import torrozo.software.gl.TextBatch;
import torrozo.software.spaceblobs.model.BlobColor;
import torrozo.software.spaceblobs.model.GameState;
import torrozo.software.spaceblobs.model.GameState2;

public class HudView {
    /**
     * Makes loadResources build its resources only once; release sets it back to false.
     */
    private static boolean initialized = false;

    /**
     * Outline-only atlas, with a stroke paint and no fill paint; used by scoreLabel and
     * levelLabel.
     */
    private static FontAtlas strokeFont;
    /**
     * Atlas built from a 1px stroke paint plus a solid fill paint; used by scoreValue and
     * nextLabel.
     */
    private static FontAtlas fillFont;

    private static TextBatch scoreLabel;
    private static TextBatch scoreValue;
    private static TextBatch nextLabel;
    private static TextBatch levelLabel;

    /**
     * Popup color: the RGB is replaced when a new popup is taken in, and the alpha is rewritten
     * each frame from comboTimer.
     */
    private static Color2 scoreLabelColor;
    /**
     * Combo of the last popup taken in, kept across frames because the enlarge effect still needs
     * it after scoreDisplay.active is cleared.
     */
    private static int comboCount;
    private static Color2 whiteColor;
    private static Color2 scoreColor;
    /**
     * White color whose alpha is rewritten just before each banner draw, so both banners can share
     * it.
     */
    private static Color2 fadeColor;

    /**
     * Sets GL flags for flat overlay drawing: blending on, face culling off, and depth test and
     * depth writes off, so text is never depth-rejected.
     */
    public static void setupRenderState() {
        GlState.setCullFace(false);
        GlState.setBlend(true);
        GlState.setDepthMask(false);
        GlState.setDepthTest(false);
    }

    /**
     * Must run before drawHud, which uses the batches without a null check; later calls do nothing
     * until release resets the flag.
     */
    public static void loadResources(Context ctx) {
        if (!initialized) {
            Typeface font = Typeface.createFromAsset(ctx.getAssets(), "upcil.ttf");

            Paint strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setTextSize(72);
            strokePaint.setARGB(255, 0, 255, 0);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(2.0f);
            strokePaint.setTypeface(font);
            strokeFont = new FontAtlas(ctx, strokePaint, null, 72, new char[]{});



            Paint shadowPaint = new Paint();
            shadowPaint.setAntiAlias(true);
            shadowPaint.setTextSize(72);
            shadowPaint.setARGB(255, 255, 0, 0);
            shadowPaint.setStyle(Paint.Style.STROKE);
            shadowPaint.setStrokeWidth(1.0f);
            shadowPaint.setTypeface(font);
            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(72);
            textPaint.setARGB(255, 0, 255, 0);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTypeface(font);
            // Unlike strokeFont, this atlas is given both a stroke paint and a fill paint.
            fillFont = new FontAtlas(ctx, shadowPaint, textPaint, 72, new char[]{});

            scoreLabel = new TextBatch();
            scoreLabel.init(ctx, strokeFont, "".length(), true);

            scoreValue = new TextBatch();
            // Capacity comes from a sample string's length: 7 characters for "Score: " plus 18
            // digits gives 25.
            scoreValue.init(ctx, fillFont, "Score: 123456789123456789".length(), true);

            nextLabel = new TextBatch();
            nextLabel.init(ctx, fillFont, "Next:".length(), false);
            nextLabel.setText("Next:");

            levelLabel = new TextBatch();
            // Capacity is the sample's length: "Level" 5, space, "12345" 5, space, "Complete!" 9,
            // which is 21 characters.
            levelLabel.init(ctx, strokeFont, "Level 12345 Complete!".length(), true);
            // Placeholder only; drawHud calls setText before every draw of this batch.
            levelLabel.setText("Level 1 Complete!");

            // Starts fully transparent until the first popup sets it.
            scoreLabelColor = new Color2(0, 0, 0, 0);
            scoreColor = new Color2(1, 1, 1, 1);
            whiteColor = new Color2(1, 1, 1, 1);

            fadeColor = new Color2();
            // fadeColor is a separate object from whiteColor, so changing its alpha each frame
            // leaves whiteColor's alpha untouched.
            fadeColor.copyFrom(whiteColor);

            initialized = true;
        }
    }

    /**
     * Draws, in order: the popup, the score, the Next caption, the intro banner and the pulse
     * banner, each inside its own bind/unbind pair.
     */
    public static void drawHud(GameState game, RenderState state) {
        scoreLabel.bind();
        // A pending popup is taken in once: its values move into statics and active is cleared, so
        // the text and color persist while comboTimer fades the popup.
        if (game.scoreDisplay.active) {
            int points = game.scoreDisplay.points;
            comboCount = game.scoreDisplay.combo;
            BlobColor color = game.scoreDisplay.color;
            game.scoreDisplay.active = false;

            String tostring = String.format(Locale.US, "", points);
            // The combo suffix is added only for combos of 2 or more.
            if (comboCount > 1)
                tostring = tostring + "" + comboCount + ")";
            scoreLabel.setText(tostring);
            // NONE maps to white; any other color indexes GameView.COLORS by ordinal, so that
            // array's order must match BlobColor's.
            if (color == BlobColor.NONE)
                scoreLabelColor.copyFrom(whiteColor);
            else
                scoreLabelColor.copyFrom(GameView.COLORS[color.ordinal()]);
        }
        // The popup shows only while comboTimer is positive. Alpha is 1 above 0.5 and falls
        // linearly below it, e.g. comboTimer 0.25 gives alpha 0.5.
        if (game.comboTimer > 0.0f) {
            if (game.comboTimer > 0.5f)
                scoreLabelColor.alpha = 1.0f;
            else
                scoreLabelColor.alpha = game.comboTimer * 2;
            float scale = 1.0f;
            // briefly enlarge the text for combos or while a level is completing
            if ((comboCount > 1 || game.startProgress > 0) && game.comboTimer > 0.75f) {
                int factor = Math.min(comboCount - 1, 4);
                // With t = comboTimer this equals 1 + factor*(4t-3)/4: 1 at t=0.75, rising with t
                // to 1+factor/4 at t=1. For example, combo 3 at t=0.875 gives factor 2 and scale
                // 1.25.
                scale = 1.0f + (factor * (1.0f - (4.0f - game.comboTimer * 4.0f))) / 4.0f;
            }
            // In landscape, x centers the label by subtracting half its scaled width from 0.5; the
            // width is textWidth times a fixed factor, the 0.32 base size and scale. In portrait x
            // is 0. y is lowered from 1.0 by the scaled height.
            scoreLabel.draw(
                    state.landscape ? 0.5f - 0.0051555554f * scoreLabel.textWidth * scale * 0.32f * state.scaleX : 0f,
                    1.0f - 0.66f * scale * state.scaleY * 0.32f,
                    1.0f, 1.0f,
                    0.32f * scale * state.scaleX,
                    state.scaleY * (scale * 0.32f),
                    scoreLabelColor);
        }
        scoreLabel.unbind();

        scoreValue.bind();
        // Locale.US fixes the grouping separator to a comma on any device, e.g. 1234567 becomes
        // "Score: 1,234,567".
        String str = String.format(Locale.US, "Score: %,d", game.score);
        // The text is set again every frame, even when the score has not changed.
        scoreValue.setText(str);
        scoreValue.draw(0, 1.0f - 0.44f * state.scaleY * 0.17f,
                1.0f, 1.0f,
                0.17f * state.scaleX, 0.17f * state.scaleY,
                scoreColor);
        scoreValue.unbind();

        nextLabel.bind();
        // The caption sits near y=0, while the score sits near y=1. In landscape it is shifted
        // left of 0.5 by a fixed amount scaled by scaleX.
        nextLabel.draw(state.landscape ? 0.5f - 0.2125f * state.scaleX : 0f,
                0.013f * state.scaleY,
                1.0f, 1.0f,
                0.17f * state.scaleX, 0.17f * state.scaleY,
                GameView.COLORS[game.getPieceColor().ordinal()]);
        nextLabel.unbind();

        // Intro banner while startProgress is positive: level 0 shows "Tutorial", normal mode
        // shows "Level n", and any other mode shows "Survival".
        if (game.startProgress > 0) {
            String str2;
            if (game.level == 0)
                str2 = "Tutorial";
            else if (game.mode == GameState2.PLAYING_NORMAL)
                str2 = "Level " + game.level;
            else
                str2 = "Survival";
            // The banner grows from 1x toward 2x as startProgress rises. Alpha stays 1 up to 0.75
            // and then falls linearly, e.g. startProgress 0.875 gives alpha 0.5 and scale 1.875.
            float scale2 = 1.0f + game.startProgress;
            if (game.startProgress > 0.75f)
                fadeColor.alpha = (1.0f - game.startProgress) / 0.25f;
            else
                fadeColor.alpha = 1.0f;
            levelLabel.bind();
            levelLabel.setText(str2);
            // x centers the scaled text on 0.5 using textWidth; y is fixed at 0.64.
            levelLabel.draw(0.5f - 0.004888889f * scale2 * levelLabel.textWidth * 0.25f * state.scaleX, 0.64f, 1.0f, 1.0f, 0.25f * scale2 * state.scaleX, state.scaleY * (scale2 * 0.25f), fadeColor);
            levelLabel.unbind();
        }

        if (game.pulse > 0) {
            float baseScale = game.level >= 1 ? 0.25f : 0.2f;
            // Alpha is 1 up to pulse 0.5 and then falls to 0 at pulse 1, e.g. pulse 0.75 gives
            // 0.5.
            fadeColor.alpha = Math.min(2 * (1.0f - game.pulse), 1.0f);
            levelLabel.bind();
            String str2 = game.level >= 1 ? "" : "Follow the trail";
            levelLabel.setText(str2);
            // These x offsets are fixed per string rather than measured from textWidth, so
            // changing either string means changing its offset too.
            levelLabel.draw(game.level >= 1 ? 0.5f - 0.64f * baseScale * state.scaleX : 0.5f - 2.24f * baseScale * state.scaleX, 0.64f, 1.0f, 1.0f, 1.5f * baseScale * state.scaleX, state.scaleY * (baseScale * 1.5f), fadeColor);
            levelLabel.unbind();
        }
    }

    public static void finishFrame() {

    }

    /**
     * Calls TextBatch.invalidate and clears the flag, so the next loadResources call rebuilds the
     * atlases and batches.
     */
    public static void release() {
        TextBatch.invalidate();
        initialized = false;
    }
}
