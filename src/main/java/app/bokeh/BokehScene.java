/*
 * Draws an audio-reactive scene of three vibrating strings in front of a vertical gradient and a
 * field of drifting bokeh dots. Each frame, drawFrame turns three analyzer intensities into
 * alternating string disturbances, may pluck one string from a touch ray, and runs Layer.update
 * for spring physics, segment geometry, sparks and attachments. It then draws the gradient with a
 * fixed projection, then the dots, then each layer's segments and sparks. updateCamera moves the
 * shared camera for a given depth and must run before camera.f is used for drawing or hit testing.
 * resize sizes the camera and re-seats the strings at each layer's vertical offset.
 */
package app.bokeh;

import android.opengl.GLES20;

import com.badlogic.gdx.math.Matrix4;

import app.color.ColorMath;
import e2.f_2;
import e2.l_2;
import app.effects.Camera2D;
import app.effects.ColoredQuad;
import i1.g_2;
import m1.q_2;
import mesh.ColorShader;
import p1.h_2;
import app.theme.palette.BaseRenderer;
import app.theme.palette.SceneUtilsKt;
import app.theme.palette.Settings2;
import graphics.z_2;

import java.util.List;
import java.util.Random;

public final class BokehScene extends BaseRenderer {
    public final Layer layerNear;
    public final Layer layerMid;
    public final Layer layerFar;
    /**
     * Layers in near, mid, far order. drawFrame draws them in this order and resize walks them in
     * this order.
     */
    public final List<Layer> layers;
    /**
     * Entries 0, 1 and 2 hold the current push direction for the near, mid and far bands. Each is
     * negated after use, so successive beats on one band alternate in sign.
     */
    public final float[] directions;
    public final BokehField bokehField;
    public final ColoredQuad backgroundMesh;
    /**
     * Sums the clamped frame time only while the analyzer reports sound and resets to 0 on
     * silence. Touch plucks need more than 1 second of it unless Settings2.glow is set.
     */
    public float elapsedTime;

    public BokehScene(BaseRenderer.RendererArgs args) {
        super(args);
        // Near layer: vertical offset 70 (105 in portrait, see resize), camera depth 560, additive
        // sparks at alpha 0.25 using the bokehParticle region.
        layerNear = new Layer(
            new ParticleSystem(assets.stringSprite[0], assets.stringsBokeh, 40, 560F,
                0.2F, 4.0F, 0.5F, 5.0F, 3.0F,
                1.3E-6F, 2.5F, 2.8F, 10.0F),
            new ParticleConfig(
                11.0F, 7.5F, -0.012F, 900),
                70.0F, 560.0F, true, 0.25F, new BokehParticleAltProperty(assets)
        );
        // Mid layer: offset 28 and depth 616. Its sparks use the glow path because additiveBlend
        // is false, and that path never reads alpha, so the 0.0 has no effect on drawing.
        layerMid = new Layer(
            new ParticleSystem(assets.stringSprite[2], assets.stringsMidBokeh, 46, 616F,
                0.2F, 1.0F, 1.0F, 16.0F, 2.0F,
                2.1E-6F, 2.5F, 2.0F, 8.0F),
            new ParticleConfig(15.0F,
                10.0F, -0.009F, 1300),
                28.0F, 616.0F, false, 0.0F, new ParticleCloseRegionProperty(assets)
        );
        // Far layer: negative offset -54 and the deepest camera distance, 800, so updateCamera
        // moves it the most for a given xOffset.
        layerFar = new Layer(
            new ParticleSystem(assets.stringSprite[1], assets.stringsBokeh, 34, 800F,
                0.3F, 25.0F, 0.5F, 3.5F, 1.8F,
                6.5E-7F, 14.0F, 2.0F, 42.0F),
            new ParticleConfig(
                50.0F, 25.0F, -0.004F, 700),
                -54.0F, 800.0F, true, 0.15F, new BokehParticleProperty(assets)
        );
        layers = w3.a_2.j(new Layer[]{layerNear, layerMid, layerFar});

        // Fills the array with -1, 1, -1, 1, … so the near and far bands start pushing negative
        // and the mid band starts positive.
        directions = new float[10];
        for (int i = 0; i < 10; i++) {
            directions[i] = i % 2 == 0 ? -1f : 1f;
        }

        bokehField = new BokehField();
        // The quad's corners are given as x,y pairs spanning x -1..1 and y -0.5..0.2 in the fixed
        // projection space.
        final ColoredQuad mesh = new ColoredQuad();
        mesh.v(-1f, -0.5f, -1f, 0.19999999f, 1f, 0.19999999f, 1f, -0.5f);
        mesh.s(assets.particleFarRegion);
        backgroundMesh = mesh;
    }

    public final Camera2D camera = new Camera2D();
    /**
     * Fixed 2 by 1 projection, used only for the background gradient quad.
     */
    public final Matrix4 projection = new h_2(2F, 1F).f;

    @Override
    public final g_2 getOverlay() {
        // This scene has no overlay.
        return null;
    }

    @Override
    public final void drawFrame(float xOffset) {
        // Caps the step at 0.1 s, so after a 0.5 s stall the springs and sparks still advance by
        // only 0.1 s and the explicit integration stays stable.
        float dt = Math.min(j2.g_2.c.i, 0.1f);
        // With dt 0 nothing moves, and the speed-based stretch and spark checks see zero speed.
        if (active) dt = 0;

        if (getAnalyzer().isSilent()) {
            elapsedTime = 0;
        } else {
            elapsedTime += dt;
        }

        final float baseIntensity = getAnalyzer().getIntensity(110);
        final float trebleIntensity = getAnalyzer().getIntensity(440);
        final float subBassIntensity = getAnalyzer().getIntensity(805);

        // Each beat pushes the string the opposite way from the previous one
        if (baseIntensity > 0) {
            final float direction = directions[0];
            directions[0] = -1 * direction;
            layerNear.system.disturb(250f, direction * 900 * baseIntensity, true, 0.35f);
        }
        if (trebleIntensity > 0) {
            final float direction = directions[1];
            directions[1] = -1 * direction;
            layerMid.system.disturb(100f, direction * 750f * trebleIntensity, false, 0.2f);
        }
        if (subBassIntensity > 0) {
            final float direction = directions[2];
            directions[2] = -1 * direction;
            layerFar.system.disturb(70f, direction * 825f * subBassIntensity, true, 0.2f);
        }

        // Only the first string hit by the touch ray is plucked
        if (((q_2) j2.g_2.e).e(0) && (Settings2.glow || elapsedTime > 1f)) {
            if (!tryTouchString(layerMid.system, xOffset, 616F, 100f, 1000f)) {
                if (!tryTouchString(layerFar.system, xOffset, 800F, 250f, 1250f)) {
                    tryTouchString(layerNear.system, xOffset, 560F, 80f, 800f);
                }
            }
        }

        // Geometry and sparks are brought up to date before any drawing, so the draw passes below
        // use this frame's positions.
        layerNear.update(dt, lifecycle.nearStringColor);
        layerMid.update(dt, lifecycle.midStringColor);
        layerFar.update(dt, lifecycle.farStringColor);

        SceneUtilsKt.clearScreen(lifecycle.topColor);

        GLES20.glClear(16640);

        // Vertical gradient behind everything
        final float topColor = lifecycle.topColor.g();
        final float bottomColor = lifecycle.bottomColor.g();
        backgroundMesh.g = topColor;
        backgroundMesh.q = topColor;
        backgroundMesh.r = bottomColor;
        backgroundMesh.s = bottomColor;

        // The background is drawn with the vertex-colour shader and the fixed projection, before
        // the blend mode is chosen below.
        spriteList.B(projection);
        spriteList.C(assets.sVertexColor);
        spriteList.h();
        spriteList.b();
        spriteList.k(backgroundMesh);
        spriteList.end();

        final p1.b_2 top = lifecycle.topColor;
        final ColorShader particleShader;
        final ColorShader glowShader;
        // Bright backgrounds get the inverse blending
        if (Math.max(top.c, Math.max(top.a, top.b)) > 0.75f) {
            particleShader = assets.sBokehParticlePremultiplyInverse;
            glowShader = assets.sGlowPremultiplyInverse;
            spriteList.A(GLES20.GL_ZERO, GLES20.GL_ONE_MINUS_SRC_COLOR);
        } else {
            particleShader = assets.sBokehParticlePremultiply;
            glowShader = assets.sGlowPremultiply;
            spriteList.A(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        spriteList.o();

        // The bokeh field is drawn from the near layer's depth.
        updateCamera(xOffset, 560F);
        spriteList.B(camera.f);

        // Drift the bokeh dots, wrapping them around the field edges
        final BokehField field = bokehField;
        for (BokehField.Dot dot : field.dots) {
            // The velocity is copied into the shared TMP_STEP scratch vector and scaled there, so
            // the dot's own velocity is left unchanged.
            final e2.k_2 step = BokehField.TMP_STEP;
            step.e = dot.velocity.e;
            step.f = dot.velocity.f;
            step.c(dt);
            dot.position.e += step.e;
            dot.position.f += step.f;
            final e2.k_2 position = dot.position;
            final float x = position.e;
            final float radius = dot.radius;
            // A dot wraps only once it is wholly past an edge. It then jumps by the field size
            // plus its own size; with width 100 and size 10, a dot past maxX moves 110 to the
            // left.
            if (x - radius > field.maxX) {
                position.e = x - (field.width + dot.size);
            } else if (x + radius < field.minX) {
                position.e = field.width + dot.size + x;
            }
            final float y = position.f;
            if (y - radius > field.maxY) {
                position.f = y - (field.height + dot.size);
            } else if (radius + y < field.minY) {
                position.f = field.height + dot.size + y;
            }
            // Maps a value in -1..1 onto 0..1.
            dot.shade = f_2.k(dot.phase) / 2.0F + 0.5F;
        }

        // Draw bokeh particles
        final z_2 bokehParticle = assets.bokehParticle;
        spriteList.C(particleShader);
        spriteList.b();
        particleShader.setColor(lifecycle.bokehColor);
        for (BokehField.Dot dot : field.dots) {
            // mix is at most 0.5 for shade 1, giving the colour (0.05, 0, 0, 0.05). The shader
            // tinted with bokehColor receives these values.
            final float mix = dot.shade * 0.5F + 0.0F;
            BokehField.TMP_COLOR.e((1.0F - mix) * 0.1F, 0.0F, 0.0F, mix * 0.1F);
            spriteList.I(BokehField.TMP_COLOR);
            final e2.k_2 position = dot.position;
            final float radius = dot.radius;
            // The sprite's lower-left corner sits at the position minus the radius, so the dot's
            // extent is size by size.
            spriteList.F(bokehParticle, position.e - radius, position.f - radius, dot.size, dot.size);
        }
        spriteList.end();

        for (Layer layer : layers) {
            // Each layer is drawn with the camera set for its own depth, so nearer strings shift
            // less with xOffset.
            updateCamera(xOffset, layer.screenY);
            spriteList.B(camera.f);

            // String segments and the sprites attached to them
            final ParticleSystem system = layer.system;
            spriteList.C(glowShader);
            spriteList.b();
            // The last point has no following point, so it contributes no segment quad and the
            // loop stops one short.
            for (int i = 0; i < system.points.f - 1; i++) {
                final ParticleSystem.Point point = system.points.get(i);
                point.v(point.lowerLeft.e, point.lowerLeft.f, point.upperLeft.e, point.upperLeft.f,
                    point.upperRight.e, point.upperRight.f, point.lowerRight.e, point.lowerRight.f);
                spriteList.k(point);
            }
            final j2.a_2.b_2<ParticleSystem.Attachment> attachments = system.attachments.iterator();
            while (attachments.hasNext()) {
                spriteList.k(attachments.next());
            }
            spriteList.end();

            // Sparks thrown off the string
            final ParticleConfig config = layer.config;
            final z_2 region = layer.regionSupplier.c();
            final p1.b_2 tint = layer.tint;
            final float alpha = layer.alpha;
            // Additive sparks: mix = brightness × 0.4 and fade = life × alpha. With brightness 1,
            // life 1 and alpha 0.25 the colour is (0.15, 0, 0, 0.1).
            if (layer.additiveBlend) {
                spriteList.C(particleShader);
                spriteList.b();
                particleShader.setColor(tint);
                for (Particle particle : config.particles) {
                    if (particle.active) {
                        final float size = config.size;
                        final float halfSize = config.halfSize;
                        final float mix = particle.brightness * 0.4F + 0.0F;
                        final float fade = particle.life * alpha;
                        Particle.TMP_COLOR.e((1.0F - mix) * fade, 0.0F, 0.0F, mix * fade);
                        spriteList.I(Particle.TMP_COLOR);
                        spriteList.F(region, particle.x - halfSize, particle.y - halfSize, size, size);
                    }
                }
            } else {
                // Glow sparks take the layer tint directly, with alpha = life × brightness². For
                // example, life 1 and brightness 0.5 give alpha 0.25.
                spriteList.C(glowShader);
                spriteList.b();
                for (Particle particle : config.particles) {
                    if (particle.active) {
                        final float size = config.size;
                        final float halfSize = config.halfSize;
                        final float brightness = particle.brightness;
                        final float fade = particle.life * brightness;
                        Particle.TMP_COLOR.e(tint.a, tint.b, tint.c, fade * brightness);
                        spriteList.I(Particle.TMP_COLOR);
                        spriteList.F(region, particle.x - halfSize, particle.y - halfSize, size, size);
                    }
                }
            }
            spriteList.end();
        }
    }

    /**
     * Casts a ray through the touch point at the given depth and tests only the eleven or so
     * segments around the touch's position along the string. On a hit it plucks at the ray's x and
     * returns true, so the caller stops testing the other strings.
     */
    public final boolean tryTouchString(ParticleSystem system, float xOffset, float depth, float minForce, float maxForce) {
        updateCamera(xOffset, depth);

        final p1.a_2 view = camera;
        final float touchX = ((q_2) j2.g_2.e).c();
        final q_2 input = (q_2) j2.g_2.e;
        int touchY;
        synchronized (input) {
            touchY = input.o[0];
        }
        final f2.b_2 ray = view.a(touchX, touchY);

        final l_2 origin = ray.e;
        // Moves the ray into the string's own vertical space, matching point y values that exclude
        // offsetY.
        origin.f -= system.offsetY;
        // progress is clamped to 0..1. For example, startX -280, length 560 and ray x 0 give 0.5;
        // with 40 points, center = ceil(0.5 × 39) = 20, end = 26 and the first index is 15.
        final float progress = Math.max(0.0F, Math.min(1.0F, (origin.e - system.startX) / system.length));
        final int count = system.points.f;
        final int center = Math.max(0, Math.min(count - 1, (int) Math.ceil(progress * (count - 1))));
        final int end = Math.min(system.points.f - 1, center + 6);
        int index = Math.max(0, center - 5);

        // Test the segments near the touch as two triangles each, 80 units tall
        boolean hit;
        // Tests segments index through end - 1, each spanning point index to index + 1.
        while (true) {
            if (index >= end) {
                hit = false;
                break;
            }
            final ParticleSystem.Point current = system.points.get(index);
            index++;
            final ParticleSystem.Point next = system.points.get(index);
            final float currentY = (current.lowerLeft.f + current.upperLeft.f) / 2.0F;
            final float nextY = (next.lowerLeft.f + next.upperLeft.f) / 2.0F;
            final l_2 cornerA = system.tmpA;
            // The first triangle joins the current point's lower and upper edges with the next
            // point's upper edge, each 40 above or below the segment centre line.
            cornerA.i(current.x, currentY - 40.0F, 0.0F);
            final l_2 cornerB = system.tmpB;
            cornerB.i(current.x, currentY + 40.0F, 0.0F);
            final l_2 cornerC = system.tmpC;
            cornerC.i(next.x, nextY + 40.0F, 0.0F);
            if (!e2.e_2.a(ray, cornerA, cornerB, cornerC)) {
                // tmpA is reused for the fourth corner only after the first triangle has been
                // tested. The second triangle shares tmpB and tmpC with the first.
                final l_2 cornerD = system.tmpA;
                cornerD.i(next.x, nextY - 40.0F, 0.0F);
                if (!e2.e_2.a(ray, cornerD, system.tmpB, system.tmpC)) {
                    continue;
                }
            }
            hit = true;
            break;
        }
        if (hit) {
            system.pluck(ray.e.e, minForce, maxForce);
            return true;
        }
        return false;
    }

    /**
     * Groups one string, its spark pool and how that layer is drawn. update must run before
     * drawing so that quads, sparks and attachments hold current values.
     */
    public final class Layer {
        public final ParticleSystem system;
        public final ParticleConfig config;
        public final float baseSize;
        public final float screenY; // camera distance used when drawing this layer
        public final boolean additiveBlend;
        public final float alpha;
        /**
         * Queried every frame in drawFrame, so the region is read from the assets at draw time.
         */
        public final r5.a_2<z_2> regionSupplier;
        /**
         * Replaced by the colour passed to update each frame.
         */
        public p1.b_2 tint = p1.b_2.e;

        public Layer(ParticleSystem system, ParticleConfig config, float baseSize, float screenY, boolean additiveBlend, float alpha, s5.l_2 regionSupplier) {
            this.system = system;
            this.config = config;
            this.baseSize = baseSize;
            this.screenY = screenY;
            this.additiveBlend = additiveBlend;
            this.alpha = alpha;
            this.regionSupplier = regionSupplier;
        }

        public final void update(float dt, p1.b_2 color) {
            tint = color;

            // Move the sparks
            final ParticleConfig sparks = config;
            final Particle[] all = sparks.particles;
            final int length = all.length;
            for (int i = 0; i < length; i++) {
                // Clears fresh on every spark before the movement pass. Sparks spawned later in
                // this call set it again.
                all[i].fresh = false;
            }
            for (Particle particle : sparks.particles) {
                if (particle.active && !particle.fresh) {
                    final float wobbleAmount = sparks.wobble;
                    final float drag = sparks.drag;
                    final float age = particle.age + dt;
                    particle.age = age;
                    if (age >= particle.maxAge) {
                        // Once past maxAge, life falls by 2.5 per second, so a spark that still
                        // has life 1 fades out over 0.4 s.
                        particle.life -= 2.5F * dt;
                    }
                    final float wobble = f_2.k(particle.wobbleRate * age + particle.wobblePhase) * wobbleAmount;
                    final float speed = particle.speed;
                    // With a negative drag the spark slows by a share that grows with speed. For
                    // example, speed 500, drag -0.012 and dt 0.016 give 500 - 48 = 452.
                    particle.speed = drag * speed * speed * dt + speed;
                    final l_2 direction = Particle.TMP_DIRECTION;
                    direction.j(l_2.h);
                    direction.h(particle.speed);
                    // The angle and the wobble are in degrees and are converted to radians here.
                    Particle.TMP_DIRECTION.g(l_2.j, (particle.angle + wobble) * 0.017453292F);
                    final l_2 velocity = Particle.TMP_DIRECTION;
                    particle.x = velocity.e * dt + particle.x;
                    particle.y = velocity.f * dt + particle.y;
                    // For a sine-like input in -1..1 this gives (k + 1) × 0.35 + 0.3, which keeps
                    // brightness within 0.3..1.0.
                    particle.brightness = Math.max(0.0F, (f_2.k(particle.age * 6.0F + particle.twinklePhase) + 1.0F) * 0.7F / 2.0F) + 0.3F;
                    if (particle.life <= 0.0F) {
                        particle.active = false;
                    }
                }
            }

            // Spring physics of the string
            final ParticleSystem string = system;
            final j2.a_2.b_2<ParticleSystem.Point> springs = string.points.iterator();
            while (springs.hasNext()) {
                final ParticleSystem.Point point = springs.next();
                final float y = point.y;
                // lastY keeps the pre-step height, which later gives the point's speed for stretch
                // and spark spawning.
                point.lastY = y;
                // Damped spring pulling each point back toward y 0. Velocity is updated first and
                // position then uses the new velocity.
                final float force = -string.tension * y - string.dampening * point.velocity;
                point.velocity = force * dt + point.velocity;
                point.y = point.velocity * dt + y;
            }
            // Both ends stay fixed
            string.points.get(0).y = 0.0F;
            string.points.get(string.points.f - 1).y = 0.0F;
            // Neighbour differences of each pass are added to velocities at once, but they reach
            // positions only in the second loop. Every delta in a pass is therefore taken from
            // heights as they stood before that pass.
            for (int pass = 0; pass < string.iterations; pass++) {
                for (int j = 0; j < string.points.f; j++) {
                    if (j > 0) {
                        string.leftDeltas[j] = (string.points.get(j).y - string.points.get(j - 1).y) * string.spread;
                        string.points.get(j - 1).velocity += string.leftDeltas[j];
                    }
                    if (j < string.points.f - 1) {
                        string.rightDeltas[j] = (string.points.get(j).y - string.points.get(j + 1).y) * string.spread;
                        string.points.get(j + 1).velocity += string.rightDeltas[j];
                    }
                    if (j > 0) {
                        string.leftDeltas[j] = (string.points.get(j).y - string.points.get(j - 1).y) * string.spread;
                        string.points.get(j - 1).velocity += string.leftDeltas[j];
                    }
                    if (j < string.points.f - 1) {
                        string.rightDeltas[j] = (string.points.get(j).y - string.points.get(j + 1).y) * string.spread;
                        string.points.get(j + 1).velocity += string.rightDeltas[j];
                    }
                }
                for (int j = 0; j < string.points.f; j++) {
                    if (j > 0) {
                        string.points.get(j - 1).y += string.leftDeltas[j];
                    }
                    if (j < string.points.f - 1) {
                        string.points.get(j + 1).y += string.rightDeltas[j];
                    }
                }
            }

            // Faster moving parts of the string get thicker
            final j2.a_2.b_2<ParticleSystem.Point> stretching = string.points.iterator();
            while (stretching.hasNext()) {
                final ParticleSystem.Point point = stretching.next();
                // stretch = |speed × 0.004 + widthScale - 1| + 1. For example, 250 units per
                // second with widthScale 1 gives 2.0. When dt is 0 it falls back to |widthScale -
                // 1| + 1.
                point.stretch = Math.abs((dt > 0.0F ? (point.y - point.lastY) / dt : 0.0F) * 0.1F / 25.0F + string.widthScale - 1.0F) + 1.0F;
            }
            // The pinned end points never move, so they copy their neighbours' stretch to avoid a
            // thin tip.
            string.points.get(0).stretch = string.points.get(1).stretch;
            string.points.get(string.points.f - 1).stretch = string.points.get(string.points.f - 2).stretch;

            // Build the quad corners of each segment along its normal
            int index = 0;
            j2.a_2<ParticleSystem.Point> points;
            int count;
            while (true) {
                points = string.points;
                count = points.f;
                if (index >= count - 1) {
                    break;
                }
                final ParticleSystem.Point current = points.get(index);
                index++;
                final ParticleSystem.Point next = string.points.get(index);
                final e2.k_2 normal = current.normal;
                // The segment direction is (spacing, height difference). It is normalised unless
                // its length is zero, then sized to half the thickness.
                normal.e = string.spacing;
                normal.f = next.y - current.y;
                normal.b(90.0F);
                final float normalLength = normal.a();
                if (normalLength != 0.0F) {
                    normal.e /= normalLength;
                    normal.f /= normalLength;
                }
                normal.c(string.thickness / 2.0F);
                // Upper corners sit on one side of the centre line and lower corners on the other,
                // each scaled by the stretch at its own end.
                current.upperLeft.e = current.x + normal.e * current.stretch;
                current.upperLeft.f = current.y + normal.f * current.stretch;
                current.upperRight.e = next.x + normal.e * next.stretch;
                current.upperRight.f = next.y + normal.f * next.stretch;
                normal.c(-1.0F);
                current.lowerLeft.e = current.x + normal.e * current.stretch;
                current.lowerLeft.f = normal.f * current.stretch + current.y;
                current.lowerRight.e = next.x + normal.e * next.stretch;
                current.lowerRight.f = normal.f * next.stretch + next.y;
                final float slope = (f_2.a(next.y - current.y, string.spacing) / 3.1415927F + 0.5F) / 0.7F;
                current.shade = slope;
                // shade is squared and capped at 1, and it scales the layer colour. Alpha is set
                // to string.alpha afterwards, so shading does not change opacity.
                current.shade = Math.min(1.0F, slope * slope);
                final p1.b_2 pointColor = current.color;
                pointColor.f(color);
                pointColor.d(current.shade);
                current.color.d = string.alpha;
            }
            // The last point has no segment of its own. Its left corners sit straight above and
            // below it at ±widthScale × thickness / 2, and its alpha is fixed at 1.
            final ParticleSystem.Point last = points.get(count - 1);
            final float halfWidth = string.widthScale * string.thickness / 2.0F;
            last.upperLeft.e = last.x;
            last.upperLeft.f = halfWidth + last.y;
            last.lowerLeft.e = last.x;
            last.lowerLeft.f = last.y - halfWidth;
            last.shade = f_2.a(0.0F, string.spacing) / 3.1415927F * 1.5F + 0.6F;
            final p1.b_2 lastColor = last.color;
            lastColor.f(color);
            lastColor.d(last.shade);
            last.color.d = 1.0F;

            // Join neighbouring segments at their shared edge
            for (int j = 0; j < string.points.f - 1; ) {
                final ParticleSystem.Point current = string.points.get(j);
                j++;
                final ParticleSystem.Point next = string.points.get(j);
                final e2.k_2 upperRight = current.upperRight;
                final e2.k_2 upperLeft = next.upperLeft;
                upperRight.e = upperLeft.e * 0.5F + upperRight.e * 0.5F;
                upperRight.f = upperLeft.f * 0.5F + upperRight.f * 0.5F;
                upperLeft.e = upperRight.e;
                upperLeft.f = upperRight.f;
                final e2.k_2 lowerRight = current.lowerRight;
                final e2.k_2 lowerLeft = next.lowerLeft;
                lowerRight.e = lowerLeft.e * 0.5F + lowerRight.e * 0.5F;
                lowerRight.f = lowerLeft.f * 0.5F + lowerRight.f * 0.5F;
                lowerLeft.e = lowerRight.e;
                lowerLeft.f = lowerRight.f;
                // The segment is then coloured from its own colour to the next point's colour.
                current.u(current.color, next.color);
            }

            // Fast moving points may throw off a spark
            final float sparkChance = Settings2.sparkDensity * string.sparkRate;
            for (int j = 1; j < string.points.f - 1; j++) {
                final float pointSpeed = dt > 0.0F ? Math.abs(string.points.get(j).y - string.points.get(j).lastY) / dt : 0.0F;
                final Random random = ParticleSystem.RANDOM;
                if (random.nextFloat() < pointSpeed * pointSpeed * sparkChance && pointSpeed > 100.0F) {
                    final float normalAngle = f_2.a(string.points.get(j).normal.f, string.points.get(j).normal.e) * 57.295776F;
                    // The spark direction depends on whether the point is moving up or down, with
                    // the angle taken from the segment normal in degrees.
                    final float angle = (string.points.get(j).velocity > 0.0F ? normalAngle + 270.0F : normalAngle - 180.0F + 90.0F) / 2.0F;
                    final float along = random.nextFloat();

                    // Take the next inactive spark, or recycle the one after the starting slot
                    sparks.startIndex = sparks.nextIndex;
                    int attempt = 0;
                    Particle spark;
                    while (true) {
                        final Particle[] slots = sparks.particles;
                        if (attempt >= slots.length) {
                            sparks.nextIndex = (sparks.startIndex + 1) % slots.length;
                            spark = slots[sparks.nextIndex];
                            break;
                        }
                        sparks.nextIndex = (sparks.nextIndex + 1) % slots.length;
                        spark = slots[sparks.nextIndex];
                        if (!spark.active) {
                            break;
                        }
                        attempt++;
                    }

                    final float startX = string.points.get(j).x;
                    // The spark starts at a random fraction along the segment from point j to j +
                    // 1. Its y includes offsetY, so sparks live in draw space rather than string
                    // space.
                    final float sparkX = androidx.activity.e_2.f(string.points.get(j + 1).x, startX, along, startX);
                    final float startY = string.points.get(j).y;
                    final float sparkY = androidx.activity.e_2.f(string.points.get(j + 1).y, startY, along, startY) + string.offsetY;
                    // The launch speed is 1 to 1.8 times the point's speed.
                    spark.speed = (ParticleSystem.RANDOM.nextFloat() * 0.8F + 1.0F) * pointSpeed;
                    spark.angle = angle;
                    spark.x = sparkX;
                    spark.y = sparkY;
                    spark.age = 0.0F;
                    spark.active = true;
                    // life restarts at 1 and age at 0, so a recycled spark begins a full lifetime.
                    spark.fresh = true;
                    spark.life = 1.0F;
                }
            }

            // Place the attached sprites along the string
            final j2.a_2.b_2<ParticleSystem.Attachment> attached = string.attachments.iterator();
            while (attached.hasNext()) {
                final ParticleSystem.Attachment attachment = attached.next();
                // Each attachment sits at its fraction between point index and index + 1, so index
                // + 1 must be a valid point.
                final ParticleSystem.Point current = string.points.get(attachment.index);
                final ParticleSystem.Point next = string.points.get(attachment.index + 1);
                final e2.k_2 shift = string.tmpNormal;
                shift.e = current.normal.e;
                shift.f = current.normal.f;
                final float shiftLength = shift.a();
                if (shiftLength != 0.0F) {
                    shift.e /= shiftLength;
                    shift.f /= shiftLength;
                }
                // The shift follows the unit segment normal, scaled by -offset, which pushes the
                // sprite off the string's centre line.
                shift.c(-attachment.offset);
                final float fraction = attachment.fraction;
                final float attachmentX = string.spacing * fraction + current.x + string.tmpNormal.e;
                final float attachmentY = androidx.activity.e_2.f(next.y, current.y, fraction, string.offsetY + current.y) + string.tmpNormal.f;
                attachment.e = attachmentX;
                attachment.f = attachmentY;
                // The size follows the interpolated stretch times half of attachmentSize, so
                // attachments swell with the string.
                final float size = androidx.activity.e_2.f(next.stretch, current.stretch, fraction, current.stretch) * string.attachmentSize / 2.0F;
                ColorMath.lerp(string.tmpColor, current.color, next.color, fraction);
                final p1.b_2 attachmentColor = string.tmpColor;
                // The colour is lerped between the two points, and its alpha is scaled by the
                // interpolated shade.
                attachmentColor.d = ((next.shade - current.shade) * attachment.fraction + current.shade) * attachmentColor.d;
                attachment.x(size, size);
                attachment.t(string.tmpColor);
            }
        }
    }

    /**
     * Sets the camera's x to (depth - viewport width) × (xOffset - 0.5), then calls d(). For
     * example, xOffset 0.5 gives 0, while xOffset 1 with depth 800 and width 400 gives 200, so
     * deeper layers slide further.
     */
    public final void updateCamera(float xOffset, float depth) {
        camera.a.e = (depth - camera.j) * (xOffset - 0.5f);
        camera.d();
    }

    @Override
    public final void dispose() {}

    @Override
    public final void resize(int width, int height) {
        // The viewport height is 800 unless 800 × aspect exceeds 560. A 1080×1920 screen (aspect
        // 0.5625, 450 ≤ 560) keeps 800 by 450. A 1920×1080 screen gets about 299 by 532.
        final float screenWidth = width;
        camera.j = screenWidth;
        final float screenHeight = height;
        camera.k = screenHeight;
        final float aspect = screenWidth / screenHeight;
        float newHeight = 800f;
        if (aspect * 800f > 560f) {
            newHeight = 560f / aspect * 0.95f;
        }
        camera.k = newHeight;
        camera.j = newHeight * screenWidth / screenHeight;
        camera.d();

        // In portrait each string sits 1.5 times further from centre; the near layer's 70 becomes
        // 105.
        final boolean landscape = width > height;
        for (Layer layer : layers) {
            final ParticleSystem system = layer.system;
            float offset = layer.baseSize;
            if (!landscape) {
                offset *= 1.5f;
            }
            system.offsetY = offset;
            // Every point is reset to e 0 and f at the layer offset, so a resize restarts the
            // strings from their base position.
            for (int j = 0; j < system.points.f; j++) {
                final m3.b_2 p = system.points.get(j);
                p.e = 0f;
                p.f = offset;
            }
        }
    }

    @Override
    public final void pause() {}
}
