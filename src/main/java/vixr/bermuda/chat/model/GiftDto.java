/*
 * Plain copy of a Gift with the same five fields, used to convert between a stored Gift and a
 * detached object; MessageDto keeps one in its gift field when it parses JSON or copies a Message.
 */
package vixr.bermuda.chat.model;

public class GiftDto {
    private String gid;
    private Boolean opened;
    private int count;
    private int price;
    private String currency;

    /**
     * Returns null for a null gift, so MessageDto.fromMessage can pass through a message that has
     * no gift.
     */
    public static GiftDto fromGift(Gift gift){
        if(gift != null) {
            GiftDto dto =new  GiftDto();
            dto.setGid( gift.getGid());
            dto.setPrice( gift.getPrice());
            dto.setOpened( gift.getOpened());
            dto.setCount( gift.getCount());
            dto.setCurrency( gift.getCurrency());
            return dto;
        }
        return null;
    }
    public int getCount() {
        return count;
    }

    public String getCurrency() {
        return currency;
    }

    public String getGid() {
        return gid;
    }

    public Boolean getOpened() {
        return opened;
    }

    public int getPrice() {
        return price;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setOpened(Boolean opened) {
        this.opened = opened;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * Copies all five fields into a Gift made with new Gift(); a field added to either class has
     * to be added here and in fromGift, or it is lost on a round trip.
     */
    public Gift toRealmObject() {
        Gift gift = new Gift();
        gift.setGid(gid);
        gift.setPrice(price);
        gift.setOpened(opened);
        gift.setCount(count);
        gift.setCurrency(currency);
        return gift;
    }
}
