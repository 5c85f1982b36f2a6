/*
 * Animates bursts of colored sparks. tick does work every sixth call: it advances each Spark in
 * the LinkedQueue, and once the queue is empty it spawns a fresh burst of 100 sparks, all in one
 * random palette color, at the offset point. cycle caps the number of bursts, with -1 meaning no
 * cap, and the constructor leaves it at -1. paint clips to the field's area and draws each spark.
 * tick and paintParticles are both synchronized on the field, so a draw and an update never run at
 * the same time.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class ParticleField {
   private int originX;
   private int originY;
   private int width;
   private int height;
   private int offsetX;
   private int offsetY;
   private int cycle = -1;
   private int spawnCount;
   private int frameCounter;
   private static final int[] palette;
   private final Random random;
   private final LinkedQueue particles;
   // Sine values for 0..90 degrees in 10-degree steps, scaled by 256
   private static final int[] sineTable;

   public ParticleField(int width, int height, int cycles, int tick) {
      this.random = new Random();
      this.particles = new LinkedQueue();
      this.originX = 0;
      this.originY = 0;
      // The clip area is the 240 by 320 region starting at the origin.
      this.width = 240;
      this.height = 320;
      this.spawnCount = 0;
      this.cycle = -1;
   }

   public final void setOffset(int x, int y) {
      this.offsetX = x;
      this.offsetY = y;
   }

   public final void paint(Graphics g) {
      g.setClip(this.originX, this.originY, this.width, this.height);
      this.paintParticles(g);
   }

   /**
    * Each successor is read before the current spark is unlinked, so the walk can continue after
    * that node leaves the queue.
    */
   public final void clear() {
      Spark spark = (Spark)this.particles.first();

      while(true) {
         Spark next;
         if(spark == null) {
            return;
         }

         next = (Spark)LinkedQueue.next(spark);
         spark.unlink();
         spark = next;
      }
   }

   public final synchronized void tick() {
      ++this.frameCounter;
      // Sparks move, and bursts spawn, once per 6 tick calls.
      if(this.frameCounter >= 6) {
         this.frameCounter = 0;
         Spark spark = (Spark)this.particles.first();

         Spark spark1;
         while(true) {
            if(spark == null) {
               break;
            }

            // The successor is fetched first so the walk does not depend on the spark staying
            // linked through its own tick.
            spark1 = (Spark)LinkedQueue.next(spark);
            spark.tick();
            spark = spark1;
         }

         // A burst starts only when no sparks remain and, if cycle is not -1, while fewer than
         // cycle bursts have spawned.
         if(this.particles.isEmpty() && (this.cycle == -1 || this.spawnCount < this.cycle)) {
            ++this.spawnCount;
            int index = this.nextRandom(palette.length);
            int color = palette[index];
            // Positions are kept in 8-bit fixed point
            int cx = this.offsetX << 8;
            int cy = this.offsetY << 8;

            for(int i = 0; i < 10; ++i) {
               for(int j = 0; j < 10; ++j) {
                  // Each grid index is spread over 3 steps plus a 0..2 jitter, so angle and
                  // speedAngle each range over 0..29 steps.
                  int angle = i * 3 + this.nextRandom(3);
                  int speedAngle = j * 3 + this.nextRandom(3);
                  // Speed comes from speedAngle (offset by 9 steps, i.e. 90 degrees, so cosine),
                  // up to 512.
                  int speed = 2 * sine(speedAngle + 9);
                  // Example: angle 0 and speed 512 give vx = 256*512<<8>>16 = 512, which is 2.0 in
                  // 8-bit fixed point, and vy = 0.
                  int vx = sine(angle + 9) * speed << 8 >> 16;
                  int vy = sine(angle) * speed << 8 >> 16;
                  // Lifetimes fall in 20..39.
                  int lifetime = 20 + this.nextRandom(20);
                  // The last argument is the field's bottom edge, originY plus height.
                  spark1 = new Spark(cx, cy, vx, vy, color, lifetime, this.originY + this.height);
                  this.particles.add(spark1);
               }
            }
         }
      }

   }

   private synchronized void paintParticles(Graphics g) {
      Spark spark = (Spark)this.particles.first();

      while(true) {
         Spark next;
         if(spark == null) {
            return;
         }

         next = (Spark)LinkedQueue.next(spark);
         spark.draw(g);
         spark = next;
      }
   }

   private int nextRandom(int bound) {
      // Shifting left then unsigned right clears the sign bit, so the remainder lies in
      // 0..bound-1.
      return (this.random.nextInt() << 1 >>> 1) % bound;
   }

   // Angle is given in 10-degree steps; a full turn is 36 steps
   private static int sine(int angle) {
      // Folds the angle into four quadrants by symmetry; for example 20 steps falls in the third
      // quadrant and gives -sineTable[2] = -88. The angle must be non-negative.
      int idx = angle % 36;
      return idx <= 9?sineTable[idx]:(idx <= 18?sineTable[18 - idx]:(idx <= 27?-sineTable[idx - 18]:-sineTable[36 - idx]));
   }

   static {
      palette = new int[]{16711680, '\uff00', 16776960, 16711935, '\uffff'};
      sineTable = new int[]{0, 44, 88, 128, 165, 196, 222, 241, 252, 256};
   }
}
