/*
 * Spring post-processor that logs each bean before and after its initialization and returns the
 * bean unchanged, so it never replaces or wraps an instance.
 */
package ssin.spring;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;

import ssin.util.Log;

public class SsinBeanPostProcessor implements BeanPostProcessor {

	public Object postProcessAfterInitialization(Object bean, String beanName)
			throws BeansException {
		// The bean named /base2 is logged at debug level, all others at info.
		if(beanName.equals("/base2")){
			Log.debug("Spring generate instance : " + beanName, SsinBeanPostProcessor.class);
		}else {
			Log.info("Spring generate instance : " + beanName, SsinBeanPostProcessor.class);
		}
		return bean;
	}

	public Object postProcessBeforeInitialization(Object bean, String beanName)
			throws BeansException {
		if(beanName.equals("/base2")){
			Log.debug("Spring initiating instance : " + beanName, SsinBeanPostProcessor.class);
		}else {
			Log.info("Spring initiating instance : " + beanName, SsinBeanPostProcessor.class);
		}
		return bean;
		
	}

}
