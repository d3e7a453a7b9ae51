/*
 * Builds fixed sample data for screens: an empty main subject list, ten-question sound, word and
 * picture tests, a personal-center summary with five history rows, and a nine-item package upgrade
 * list. Each test question has three options. The correct index is drawn at random from 0 to 2 on
 * every call, so repeated calls give different answer keys. The three test builders are static;
 * the other builders are instance methods reached through INSTANCE.
 */
package tv.fun.flashcards.factory;

import java.util.ArrayList;
import java.util.List;

import tv.fun.flashcards.bean.BaseTestBean;
import tv.fun.flashcards.bean.InnerCard;
import tv.fun.flashcards.bean.ItemBean;
import tv.fun.flashcards.bean.PersonalCenter;
import tv.fun.flashcards.bean.PictureInnerCard;
import tv.fun.flashcards.bean.PictureTestBean;
import tv.fun.flashcards.bean.SoundTestBean;
import tv.fun.flashcards.bean.UpPackageList;
import tv.fun.flashcards.bean.UpPackageList.UpPackageItemBean;
import tv.fun.flashcards.bean.WordInnerCard;
import tv.fun.flashcards.bean.WordTestBean;

/**
 * 测试数据工厂类
 */

public enum TestDataFactory {
    INSTANCE;

    /**
     * Returns a new empty list on each call; no items are added.
     */
    public List<ItemBean> MakeMainSubjectDatas(){
        List<ItemBean > itemBeanList = new ArrayList<>();
        return itemBeanList;
    }

    public static List<BaseTestBean> makeSoundCardTestDatas(){
        List<BaseTestBean > datalist = new ArrayList<>();
        for( int i =0; i<10; i++){
            List<InnerCard > innerCardList = new ArrayList<>();
            for(int j=0; j<3; j++){
                // The option name carries the question index i, and the icon uses j%5. Because j
                // only runs from 0 to 2, the icons are icon0 to icon2 and the modulo never wraps.
                // The third argument is the option's position.
                InnerCard innerCard = new InnerCard("elephant"+ i, "icon"+ j%5, j);
                innerCardList.add(innerCard);
            }
            // (int)(Math.random() * 3) truncates a value in [0,3) to 0, 1 or 2; for example 0.7*3
            // = 2.1 gives 2. The range matches the three options built above.
            SoundTestBean testBean = new SoundTestBean( "根据发音选择相应的图片", "", innerCardList, (int)(Math.random() * 3));
            datalist.add(testBean);
        }
        return datalist;
    }

    public static List<BaseTestBean> makeWordTestDatas(){
        List<BaseTestBean > datalist = new ArrayList<>();
        for( int i =0; i<10; i++){
            List<WordInnerCard > innerCardList = new ArrayList<>();
            for(int j=0; j<3; j++){
                // All three options of question i share one text, so question 4 offers "大4" three
                // times, differing only by position j.
                WordInnerCard innerCard = new WordInnerCard("大"+ i,  j);
                innerCardList.add(innerCard);
            }
            // Every word question uses the same prompt strings; only the option texts and the
            // random answer index vary.
            WordTestBean testBean = new WordTestBean( "组词填空", "a","（ ）阳", innerCardList, (int)(Math.random() * 3));
            datalist.add(testBean);
        }
        return datalist;
    }

    public static List<BaseTestBean> makePictureTestDatas(){
        List<BaseTestBean > datalist = new ArrayList<>();

        for( int i =0; i<10; i++){
            List<PictureInnerCard> innerCardList = new ArrayList<>();
            for(int j=0; j<3; j++){
                // Icons cycle with i%6, so questions 0 and 6 both use icon0, and all three options
                // within a question share one icon.
                PictureInnerCard innerCard = new PictureInnerCard( "icon"+ i%6,  j);
                innerCardList.add(innerCard);
            }
            // Unlike the sound and word beans, PictureTestBean takes the answer index before the
            // option list.
            PictureTestBean testBean = new PictureTestBean( "请找出图片'孙悟空'", (int)(Math.random() * 3), innerCardList);
            datalist.add(testBean);
        }
        return datalist;


    }

    /**
     * 制作个人专区数据
     */
    public PersonalCenter makePersonalCenterData(){
        PersonalCenter personalCenter = new PersonalCenter();
        // All four counts are passed as strings.
        personalCenter.setScore("66");
        personalCenter.setTestTimes("2");
        personalCenter.setTodayCards("5");
        personalCenter.setWeekCards("10");

        // Initial capacity 0 only sizes the backing array; the list grows as the five rows are
        // added.
        List<PersonalCenter.History> historyList = new ArrayList<>( 0);

        // History is an inner class, so each row needs an enclosing PersonalCenter instance. A
        // separate throwaway one is created for each row instead of using personalCenter.
        historyList.add( (new PersonalCenter()).
                new History("2","1","语言","100"));
        historyList.add( (new PersonalCenter()).
                new History("20","2","数学","100"));
        historyList.add( (new PersonalCenter()).
                new History("5","3","英文","100"));
        historyList.add( (new PersonalCenter()).
                new History("2","4","历史","50"));
        historyList.add( (new PersonalCenter()).
                new History("6","5","百科","100"));



        personalCenter.setHistory(historyList);

        return personalCenter;
    }

    /**
     * 制作升套餐包的数据
     */
    public UpPackageList makeUpPackageData(){
        UpPackageList upPackageList = new UpPackageList();
        List<UpPackageItemBean> list = new ArrayList<>();
        // All nine items are built from identical arguments, so the list holds nine separate
        // objects with the same field values.
        UpPackageItemBean itemBean0 = new UpPackageItemBean("二年级数学（减法一、减法二、减法三、减法四、减法五）","1","http://img.cdn.example/sdw?oid=a49f6b27890d4a51d4ec32111f567370&w=0&h=0","1","一年级数学（包含加减乘除卡包）","5.1","3.22","套餐包含：5个卡包（共计40个卡片）","1");
        UpPackageItemBean itemBean1 = new UpPackageItemBean("二年级数学（减法一、减法二、减法三、减法四、减法五）","1","http://img.cdn.example/sdw?oid=a49f6b27890d4a51d4ec32111f567370&w=0&h=0","1","一年级数学（包含加减乘除卡包）","5.1","3.22","套餐包含：5个卡包（共计40个卡片）","1");
        UpPackageItemBean itemBean2 = new UpPackageItemBean("二年级数学（减法一、减法二、减法三、减法四、减法五）","1","http://img.cdn.example/sdw?oid=a49f6b27890d4a51d4ec32111f567370&w=0&h=0","1","一年级数学（包含加减乘除卡包）","5.1","3.22","套餐包含：5个卡包（共计40个卡片）","1");
        UpPackageItemBean itemBean3 = new UpPackageItemBean("二年级数学（减法一、减法二、减法三、减法四、减法五）","1","http://img.cdn.example/sdw?oid=a49f6b27890d4a51d4ec32111f567370&w=0&h=0","1","一年级数学（包含加减乘除卡包）","5.1","3.22","套餐包含：5个卡包（共计40个卡片）","1");
        UpPackageItemBean itemBean4 = new UpPackageItemBean("二年级数学（减法一、减法二、减法三、减法四、减法五）","1","http://img.cdn.example/sdw?oid=a49f6b27890d4a51d4ec32111f567370&w=0&h=0","1","一年级数学（包含加减乘除卡包）","5.1","3.22","套餐包含：5个卡包（共计40个卡片）","1");
        UpPackageItemBean itemBean5 = new UpPackageItemBean("二年级数学（减法一、减法二、减法三、减法四、减法五）","1","http://img.cdn.example/sdw?oid=a49f6b27890d4a51d4ec32111f567370&w=0&h=0","1","一年级数学（包含加减乘除卡包）","5.1","3.22","套餐包含：5个卡包（共计40个卡片）","1");
        UpPackageItemBean itemBean6 = new UpPackageItemBean("二年级数学（减法一、减法二、减法三、减法四、减法五）","1","http://img.cdn.example/sdw?oid=a49f6b27890d4a51d4ec32111f567370&w=0&h=0","1","一年级数学（包含加减乘除卡包）","5.1","3.22","套餐包含：5个卡包（共计40个卡片）","1");
        UpPackageItemBean itemBean7 = new UpPackageItemBean("二年级数学（减法一、减法二、减法三、减法四、减法五）","1","http://img.cdn.example/sdw?oid=a49f6b27890d4a51d4ec32111f567370&w=0&h=0","1","一年级数学（包含加减乘除卡包）","5.1","3.22","套餐包含：5个卡包（共计40个卡片）","1");
        UpPackageItemBean itemBean8 = new UpPackageItemBean("二年级数学（减法一、减法二、减法三、减法四、减法五）","1","http://img.cdn.example/sdw?oid=a49f6b27890d4a51d4ec32111f567370&w=0&h=0","1","一年级数学（包含加减乘除卡包）","5.1","3.22","套餐包含：5个卡包（共计40个卡片）","1");

        list.add(itemBean0);
        list.add(itemBean1);
        list.add(itemBean2);
        list.add(itemBean3);
        list.add(itemBean4);
        list.add(itemBean5);
        list.add(itemBean6);
        list.add(itemBean7);
        list.add(itemBean8);
        // The list is attached only after all nine adds. Each call builds and returns a fresh
        // UpPackageList.
        upPackageList.setList(list);

        return upPackageList;
    }

}
