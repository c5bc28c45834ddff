/*
 * Mutable settings record for one particle layer, filled through setters and read back through
 * getters. It does no validation or derivation, so zero, null or negative values pass through
 * unchanged. Components and Particle each hold a list of these.
 */
package com.music.beat.slideshow.rhythm.particle.bean;

public class ParticleData {
    private String name;

    private String particle;
    private String bitmap;
    /**
     * Fields of the same names in SpriteParticleSystem go to RandomSpawnEmitter.emit as cellsX and
     * cellsY, where Random.nextInt needs each to be at least 1.
     */
    private int cols;
    private int rows;
    private float rotateSpeed;

    private float pointSize;
    private int count;

    private float circleX;
    private float circleY;
    private float circleR;
    /**
     * The array is stored and returned by reference, so a caller that changes it changes this
     * object's value too.
     */
    private float[] speed;

    /**
     * In SpriteParticleSystem, fields named like sizeRange, timeInterval and countPerTime set
     * three things: the random spread added to pointSize, the number of frames between spawn
     * bursts, and the particles per burst, which is cut to an int.
     */
    private float sizeRange;
    private float timeInterval;

    private float countPerTime;
    private boolean needParticlePos;

    public float getCircleR() {
        return circleR;
    }

    public float getCircleX() {
        return circleX;
    }

    public float getCircleY() {
        return circleY;
    }

    public int getCols() {
        return cols;
    }

    public String getBitmap() {
        return bitmap;
    }

    public int getCount() {
        return count;
    }

    public float getCountPerTime() {
        return countPerTime;
    }

    public String getName() {
        return name;
    }

    public String getParticle() {
        return particle;
    }

    public float getPointSize() {
        return pointSize;
    }

    public float getRotateSpeed() {
        return rotateSpeed;
    }

    public int getRows() {
        return rows;
    }

    public float getSizeRange() {
        return sizeRange;
    }

    public float[] getSpeed() {
        return speed;
    }

    public float getTimeInterval() {
        return timeInterval;
    }

    public boolean isNeedParticlePos() {
        return needParticlePos;
    }

    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }

    public void setCircleR(float circleR) {
        this.circleR = circleR;
    }

    public void setCircleX(float circleX) {
        this.circleX = circleX;
    }

    public void setCircleY(float circleY) {
        this.circleY = circleY;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCountPerTime(float countPerTime) {
        this.countPerTime = countPerTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedParticlePos(boolean needParticlePos) {
        this.needParticlePos = needParticlePos;
    }

    public void setParticle(String particle) {
        this.particle = particle;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }

    public void setRotateSpeed(float rotateSpeed) {
        this.rotateSpeed = rotateSpeed;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setSizeRange(float sizeRange) {
        this.sizeRange = sizeRange;
    }

    public void setSpeed(float[] speed) {
        this.speed = speed;
    }

    public void setTimeInterval(float timeInterval) {
        this.timeInterval = timeInterval;
    }
}
