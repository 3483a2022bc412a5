/*
 * Builds a two-row strip mesh of 128 columns whose vertices carry slots for amplitude values, and
 * fills those slots from an AmplitudeBuffer. The constructor lays out indices and vertex data
 * once; setAmplitudes then resamples the buffer across the columns and writes each result into one
 * row's slot, leaving positions and texture coordinates untouched. dispose releases the mesh.
 */
package app.ether;

import audio.AmplitudeBuffer;
import core.LazyValue;
import geometry.ColorPalette;
import geometry.Interpolation;
import meshes.MeshData;
import meshes.VertexAttrib;
import meshes.VertexAttribList;
import util.random.RandomGenerator;
import samples.RandomTable;
import utils.Releasable;

public final class WaveMesh implements Releasable {
     public final int segments;
     public final MeshData mesh;
     public float phase;
     public final float amplitude;
     public final float frequency;
     public final float piValue;
     public final float[] vertices;
     public final int floatsPerVertex;
     public final int vertexCount;
     public final int[][] leftIndices;
     public final int[][] rightIndices;
     public final VertexAttribList vertexAttributes;
     public final RandomTable texture;
     public final int sampleCount;

     public WaveMesh() {
          this.segments = 127;
          this.piValue = (float) Math.PI;
          this.sampleCount = 128;
          this.amplitude = 5f;
          this.frequency = 0.5f;
          this.vertexAttributes = new VertexAttribList(new VertexAttrib[]{
                  new VertexAttrib(1, 1, 0, "a_position"),
                  new VertexAttrib(32, 1, 0, "a_amplitude"),
                  new VertexAttrib(32, 1, 0, "a_twist"),
                  new VertexAttrib(16, 2, 0, "a_texCoord0")
          });
          // The attribute list's vertex size divided by 4 gives the float stride per vertex.
          this.floatsPerVertex = this.vertexAttributes.vertexSize / 4;
          this.leftIndices = new int[this.sampleCount][2];
          this.rightIndices = new int[this.segments + 1][2];
          this.texture = new RandomTable(this.sampleCount, RandomGenerator.DEFAULT.nextValue());
          this.vertexCount = (this.segments + 1) * 2;
          // The row loop below runs once, so there is a single quad row: 127 segments times 6
          // indices gives 762 indices.
          int indexCount = 1 * this.segments * 6;
          this.mesh = new MeshData(this.vertexCount, indexCount, this.vertexAttributes, 0);

          // Generate indices
          short[] indices = new short[indexCount];
          int i = 0;
          for (int y = 0; y < 1; ++y)
               for (int x = 0; x < this.segments; ++x) {
                    // Row 0 holds vertices 0 to 127 and row 1 holds 128 to 255, so for x = 0 the
                    // triangles are (0, 129, 128) and (0, 1, 129).
                    short bottomLeft = (short)((this.segments + 1) * y + x);
                    short topLeft = (short)(bottomLeft + this.segments + 1);
                    short topRight = (short)(topLeft + 1);
                    short bottomRight = (short)(bottomLeft + 1);
                    indices[i++] = bottomLeft;
                    indices[i++] = topRight;
                    indices[i++] = topLeft;
                    indices[i++] = bottomLeft;
                    indices[i++] = bottomRight;
                    indices[i++] = topRight;
               }

          this.vertices = new float[this.vertexCount * this.floatsPerVertex];
          int v = 0;

          // Each vertex holds position, two amplitude slots, and two texture coordinates.
          for (int o = 0; o < 2; ++o) {
               // Each of the two rows runs x from 0 to segments inclusive, giving 128 vertices per
               // row; the break at x == segments ends the open loop.
               if (0 <= this.segments)
                    for (int x = 0; ; ++x) {
                         float position = (float) x / this.segments;
                         this.vertices[v++] = position * 16F;
                         // The two amplitude slots stay at zero here and only their array offsets
                         // are recorded, indexed by column and row, so setAmplitudes can write
                         // them later.
                         this.leftIndices[x][o] = v++;
                         this.rightIndices[x][o] = v++;
                         this.vertices[v++] = position;
                         // Texture v is 0 for the first row and 1 for the second.
                         this.vertices[v++] = o / 1F;
                         if (x == this.segments) {
                              break;
                         }
                    }
          }

          this.mesh.indices.put(indices, indices.length);
          WaveSamplePool listener = new WaveSamplePool(this);
          new LazyValue<>(listener);
     }

     public void setAmplitudes(AmplitudeBuffer amplitudes, int y) {
          // How far elapsed time has moved through the buffer's full span, as a fraction; it
          // scrolls the sampling along the strip.
          float start = amplitudes.elapsed / (amplitudes.sampleInterval * amplitudes.count);

          if (0 <= this.segments) {
               for (int x = 0; ; ++x) {
                    // Column position plus the scroll offset is wrapped with period 1, then scaled
                    // across count - 1 samples. Example: count 4, a column halfway along, start 0:
                    // 0.5 times 3 is 1.5, so lowerIndex 1, upperIndex 2, and the factor comes from
                    // 0.5.
                    float periodicPosition = ColorPalette.wrap((float) x / (float) this.segments + start, 1F);
                    float scaledPosition = periodicPosition * (float)(amplitudes.count - 1);
                    int lowerIndex = (int) scaledPosition;
                    // The last sample has no neighbour, so the upper index stays equal to the
                    // lower one there.
                    int upperIndex = lowerIndex < amplitudes.count - 1 ? lowerIndex + 1 : lowerIndex;
                    float interpolationFactor = Interpolation.INSTANCE.apply((float)(scaledPosition % 1F));
                    // The buffer is read as a ring starting at offset, so indices wrap modulo
                    // count.
                    float lowerAmplitude = amplitudes.values[(amplitudes.offset + lowerIndex) % amplitudes.count];
                    float upperAmplitude = amplitudes.values[(amplitudes.offset + upperIndex) % amplitudes.count];
                    float curAmplitude = interpolationFactor * (upperAmplitude - lowerAmplitude) + lowerAmplitude;

                    // y picks the row, 0 or 1; only the left slot of that vertex is written.
                    vertices[leftIndices[x][y]] = curAmplitude;
                    if (x == this.segments) {
                         break;
                    }
               }
          }
     }

     @Override
     public void dispose() {
          this.mesh.dispose();
     }
}
