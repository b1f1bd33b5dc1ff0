/*
 * Supplies a ViewPager with a fixed list of already-built views and a parallel array of titles.
 * instantiateItem attaches the stored view and returns that same view as the page key. So
 * isViewFromObject is an identity check, and destroyItem only detaches the view, leaving it in the
 * list for reuse.
 */
package com.lanvilix;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

class TabPagerAdapter extends PagerAdapter 
{
    
	ArrayList<View> pages = new ArrayList<View>();
    String[] titles ;
        
        public TabPagerAdapter(Activity activity,ArrayList<View> pages,String[] titles){
        	
        	this.pages = pages ;
        	this.titles = titles ;        
        }
        
        
        @Override
        public void destroyItem(View container, int position, Object object)
        {
               ((ViewPager) container).removeView((View)object);
        }

        
        @Override
        public int getCount () 
        { 
          return pages.size();
        }
        
        @Override
        public CharSequence getPageTitle(int position) 
        {
        	// titles needs at least as many entries as pages, since positions run up to getCount
        	// minus one.
        	return titles[position];
        }

        @Override
        public Object instantiateItem(View collection, int position) 
        { 
          View view = pages.get(position);
          ((ViewPager) collection).addView(view, 0);
          return view;
           
        }; 

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        { 
             return arg0 == ((View) arg1);
        }

        @Override
        public Parcelable saveState() { 
          return null; 
        } 
        
        /**
         * Searches the stored view for a tab even while the pager has it detached.
         */
        public View findViewInPage(int tabPage,int id){
        	return pages.get(tabPage).findViewById(id);
        }
}
